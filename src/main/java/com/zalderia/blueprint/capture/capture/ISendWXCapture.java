/*
 * Contract for sending a titled message with description, link and image URL through a context,
 * returning a boolean result.
 */
package com.zalderia.blueprint.capture.capture;

import android.content.Context;

import com.zalderia.blueprint.util.WithoutProguard;

@WithoutProguard
public interface ISendWXCapture {

    boolean sendWX(Context context, int scene, int adViewType,
                   String title, String desc, String link, String imgUrl);

}
