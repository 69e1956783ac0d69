/*
 * Umeng notification click handler whose launchApp override only delegates to the superclass,
 * leaving its behaviour unchanged.
 */
package com.norvaza.kuaixiao.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class KXUPushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }
}
