/*
 * Contract for starting an NFC read from an activity; it returns nothing and declares no checked
 * exception.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public interface INFCCapture {

    /**
     * Starts reading an NFC tag; the result comes back to onActivityResult under requestCode.
     */
    void captureNFC(Activity context, int requestCode);

}
