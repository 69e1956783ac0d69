/*
 * Resolves an expression string against the calling page and hands the resulting value back
 * through the driver callback.
 */
package com.zalderia.blueprint.framework.driver;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.core.ExpressionFactory;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;

import org.json.JSONObject;

public class GetExpressionValueDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        LogUtil.debugTagged("BLUEPRINT", getClass().getSimpleName() + " : " + params);
        // A page context is required because ExpressionFactory resolves the expression against it,
        // so without one the call fails at once.
        if (context == null) {
            callback.onFailed("没有页面信息!");
        } else {
            try {
                // A missing expression key yields an empty string rather than null, as org.json
                // optString does.
                String expression = params.optString("expression");
                callback.onSuccess(ExpressionFactory.getInstance().resolve(context, expression));
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
                callback.onFailed("获取失败");
            }
        }
    }

    @Override
    public String getSign() {
        return "getExpressionValue";
    }
}
