package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.contract.ISchema;
import com.zalderia.blueprint.framework.core.ExpressionFactory;

import org.json.JSONObject;

/**
 * 改变一个expression的值
 */
public class SetExpressionValueDriver extends AbsDriver {

    @Override
    public void exec(final IPageContext context, JSONObject params, DriverCallback callback) {
        // A missing "expression" key yields an empty string and a missing "value" yields null,
        // neither of which is rejected here.
        String expression = params.optString("expression");
        Object value = params.opt("value");

        // The page is the schema, so an expression type whose setValue reads the context from the
        // schema (the app setting of an a-expression) gets this page.
        ExpressionFactory.getInstance().parseExpression(expression).setValue(new ISchema() {
            @Override
            public Object getContext() {
                return context;
            }
        }, value);
        callback.onSuccess(new JSONObject());
    }
    @Override
    public String getSign() {
        return "setExpressionValue";
    }
}
