/*
 * Implements IQrcodeCapture. QR generation is delegated to QRCodeEncoder.encode, which uses the QR
 * format at size 100, and scanning starts CaptureActivity for a result.
 */
package com.norvaza.kuaixiao.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import blueprint.captureqrcode.CaptureActivity;
import blueprint.captureqrcode.encode.QRCodeEncoder;

import com.zalderia.blueprint.capture.capture.IQrcodeCapture;
import com.google.zxing.WriterException;

public class DefaultQRCodeCapture implements IQrcodeCapture {

    @Override
    public Bitmap createQRCode(String content) throws WriterException {
        return QRCodeEncoder.encode(content);
    }

    @Override
    public void scanQRCode(Activity activity, int driverRequestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CaptureActivity.class);
        // The scan result comes back under request code 11003, whatever driverRequestCode holds.
        activity.startActivityForResult(intent, 11003);
    }

}
