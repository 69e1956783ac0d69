/*
 * Rx observer that passes a stream's outcome to a DriverCallback. A value goes to onSuccess, an
 * error's message goes to onFailed, and completion does nothing.
 */
package com.zalderia.blueprint.capture.operator;

import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.MessageException;

import rx.Observer;

public class ReturnResultToJs implements Observer<Object> {
    public DriverCallback callback;

    public ReturnResultToJs(DriverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        if (callback == null) {
            return;
        }
        // The full stack trace is logged only when MessageException says it should be; the debug
        // line below is logged for every error.
        if (MessageException.needLogToConsole(throwable)) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_DRIVER", "driver error :", throwable);
        }
        LogUtil.debugTagged("BLUEPRINT_DRIVER", "driver result : fail :" + throwable.getMessage());
        callback.onFailed(throwable.getMessage());
    }

    @Override
    public void onNext(Object o) {
        if (callback == null) {
            return;
        }
        LogUtil.debugTagged("BLUEPRINT_DRIVER", "driver result :" + JsonUtil.toJsonString(o));
        callback.onSuccess(o);
        // Clearing the callback makes later values and any later error be ignored, so the callback
        // gets at most one success.
        callback = null;
    }
}
