/*
 * Expression type built with no source type or expression text that refuses every assignment by
 * returning false.
 */
package com.zalderia.blueprint.framework.expression;

import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;

/**
 * D类型表达式，不支持赋值
 */
public class DExpression extends ExpressionBase {
    
    protected DExpression() {
    	super(null, null);
    }

	@Override
	public boolean setValue(ISchema pageSchema, Object object) {
		return false;
	}

}
