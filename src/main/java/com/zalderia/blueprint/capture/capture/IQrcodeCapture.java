/*
 * Contract for producing a QR bitmap from text and for starting a scan from an activity, with
 * KEY_DATA naming the "data" key.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalderia.blueprint.util.WithoutProguard;
import com.google.zxing.WriterException;

@WithoutProguard
public interface IQrcodeCapture {

    String KEY_DATA = "data";

    Bitmap createQRCode(String content) throws WriterException;

    void scanQRCode(Activity activity, int driverRequestCode);

}
