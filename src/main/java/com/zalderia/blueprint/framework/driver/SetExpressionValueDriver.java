package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.core.ExpressionFactory;

import org.json.JSONObject;

/**
 * 改变一个expression的值
 */
public class SetExpressionValueDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        // A missing "expression" key yields an empty string and a missing "value" yields null,
        // neither of which is rejected here.
        String expression = params.optString("expression");
        Object value = params.opt("value");

        // The schema passed is null, so an expression type whose setValue reads the context from
        // the schema cannot be set through this driver.
        ExpressionFactory.getInstance().parseExpression(expression).setValue(null, value);
        callback.onSuccess(new JSONObject());
    }
    @Override
    public String getSign() {
        return "setExpressionValue";
    }
}
