/*
 * Starts the NFC screen for a result under the caller's request code, with no extras.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.capture.activity.NFCActivity;

public class DefaultNFCCapture implements INFCCapture{

    @Override
    public void captureNFC(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, NFCActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
