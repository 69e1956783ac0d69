/*
 * Reads one global configuration value by key for the page script under the sign "getGlobalData".
 * exec first checks the key, then looks it up in the config settings store from DBController
 * inside an RxJava Single that runs on the io scheduler. The value, which may be null, goes to
 * callback.onSuccess, and any error in the lookup is reported as a database failure. No observeOn
 * is applied, so the callback is invoked off the calling thread.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 获取全局配置数据
 */

public class GetGlobalDataDriver extends AbsDriver {
    @Override
    public void exec(IPageContext context, JSONObject jobj, final DriverCallback callback) {
        // A missing key yields the null default, which the empty check below turns into a failure
        // before any database work starts.
        String key = JsonUtil.optString(jobj, "key", null);
        LogUtil.debugTagged("BLUEPRINT_JS", "getGlobalData key=" + key);
        if (TextUtils.isEmpty(key)) {
            callback.onFailed("key为空！");
            return;
        }

        final java.lang.String finalKey = key;
        Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(SingleSubscriber<? super String> singleSubscriber) {
                // A key with no stored setting gives null, and that null still reaches onSuccess
                // as a value rather than as a failure.
                String res = DBController.getInstance().getConfigSettings().getValue(finalKey, null);
                singleSubscriber.onSuccess(res);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String data) {
                LogUtil.debugTagged("BLUEPRINT_JS", "getGlobalData value=" + data);
                callback.onSuccess(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailed("数据库异常！");
            }
        });
    }

    @Override
    public String getSign() {
        return "getGlobalData";
    }
}
