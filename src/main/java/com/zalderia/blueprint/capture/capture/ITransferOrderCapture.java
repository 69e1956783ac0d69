/*
 * Contract for handing orders, given as a JSON object, to the host together with a request code;
 * the call itself may throw any exception.
 */
package com.zalderia.blueprint.capture.capture;

import android.content.Context;

import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

/**
 * Host order transfer; it answers to onActivityResult under requestCode with the extras stateCode,
 * stateDesc, id and domain.
 */
@WithoutProguard
public interface ITransferOrderCapture {

    void transferOrders(Context context, int requestCode, JSONObject args) throws Exception;

}
