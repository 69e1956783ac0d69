/*
 * Contract for handing a share request, given as a JSON object, to the host; the call itself may
 * throw any exception.
 */
package com.zalderia.blueprint.capture.capture;

import android.content.Context;

import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONObject;

/**
 * Host share UI; it answers to onActivityResult under requestCode with a JSON string in the "data"
 * extra.
 */
@WithoutProguard
public interface IShareMessageCapture {

    void shareMessage(Context context, JSONObject args, int requestCode) throws Exception;

}
