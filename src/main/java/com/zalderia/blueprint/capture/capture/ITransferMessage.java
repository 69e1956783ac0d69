/*
 * Contract for passing a JSON message to the host from an activity; it declares no checked
 * exception.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;

import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

/**
 * Host message forwarding; it gives no result back.
 */
@WithoutProguard
public interface ITransferMessage {

    void transferMessage(Activity activity, JSONObject args);

}
