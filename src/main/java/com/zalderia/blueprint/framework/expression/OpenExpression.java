/*
 * Wraps an already computed value as an expression so callers can read it like any other. The
 * source type is empty, the expression text is null, and assignment always returns false.
 */
package com.zalderia.blueprint.framework.expression;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;

/**
 * 允许一些表达式在获取到真实表达式的值后，另外“虚假”的包装一层，然后让别的需要表达式值的地方能够统一调用的类
 *
 */
public class OpenExpression extends ExpressionBase {

    public Object value;

    public OpenExpression(Object value) {
        super("", null);
        this.value = value;
    }

	@Override
	public Object getValue(IPageContext pageContext) {
        return value;
	}

	@Override
	public boolean setValue(ISchema pageSchema, Object object) {
		return false;
	}

}
