/*
 * Literal expression: getValue returns the expression text itself, getExpression exposes the same
 * text, and setValue always reports failure with false.
 */
package com.zalderia.blueprint.framework.expression;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionBase;
import com.zalderia.blueprint.util.WithoutProguard;

/**
 * m类型表达式，取值即为表达式本身，不支持赋值
 */
public class MExpression extends ExpressionBase {

    @WithoutProguard
    public MExpression(String sourceType, String expression) {
        super(sourceType, expression);
    }

    @Override
    public Object getValue(IPageContext pageContext)
    {
        // A null context is fine here because it is never read.
        return expression;
    }

    @Override
    public synchronized boolean setValue(ISchema pageSchema, Object object)
    {
        return false;
    }

    public String getExpression() {
        return expression;
    }
}
