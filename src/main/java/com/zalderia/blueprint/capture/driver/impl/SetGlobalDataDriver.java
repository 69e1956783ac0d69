/*
 * Stores or removes one key in the app's config settings on a background thread and reports the
 * outcome to the page. A non-empty key is required, and a missing value means delete. The work
 * runs in an rx Single subscribed on the IO scheduler with no observeOn. So exec returns before
 * the write finishes, and the callback is invoked on that IO thread.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.JsonUtil;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SetGlobalDataDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject argsJson, final DriverCallback callback) {
        final String key = JsonUtil.optString(argsJson, "key", null);
        // A null value selects removal below; any non-null value, even an empty string, is stored.
        final String value = JsonUtil.optString(argsJson, "value", null);

        if (TextUtils.isEmpty(key)) {
            callback.onFailed("key为空！");
            return;
        }

        Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(SingleSubscriber<? super String> subscriber) {
                if (null == value) {
                    DBController.getInstance().getConfigSettings().remove(key);
                } else {
                    DBController.getInstance().getConfigSettings().put(key, value);
                }
                // The emitted string carries no meaning; it only signals completion to the success
                // action.
                subscriber.onSuccess("");
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                callback.onSuccess(new JSONObject());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error from the database step ends here with a fixed message; the Throwable
                // itself is not passed on.
                callback.onFailed("数据库异常！");
            }
        });
    }

    @Override
    public String getSign() {
        return "setGlobalData";
    }
}
