/*
 * Starts the handwriting screen for a result, passing the watermark mode, the watermark content
 * and a star limit as extras. Any launch error reaches the caller without being wrapped.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.capture.activity.HandWriteActivity;

/**
 * 手写签名组件
 */
public class DefaultHandWriteCapture {
    public void startHandWrite(Activity context, int requestCode, String mode, String waterContent, int maxStars) {
        Intent intent = new Intent();
        intent.putExtra("watermarkMode", mode);
        intent.putExtra("watermarkContent", waterContent);
        intent.putExtra("maxStars", maxStars);
        intent.setClass(context, HandWriteActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
