/*
 * Wraps an Intent with a numeric source type and turns its data URI into a ResourceInfo holding
 * the URI path; only types 2 and 5 produce one.
 */
package com.zalderia.blueprint.capture.util;

import android.content.Intent;
import android.net.Uri;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;

import java.io.File;

public class PickResAction {

    public int type;
    public Intent intent;

    public PickResAction(int type, Intent intent) {
        this.type = type;
        this.intent = intent;
    }

    /**
     * Builds a type 5 action whose data is a file URI for the path in fType; the first argument is
     * not read.
     */
    public static PickResAction createFileAction(String type, String fType) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(fType)));
        return new PickResAction(5, intent);
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        if (intent == null) {
            return null;
        }
        return intent.getData();
    }

    public ResourceInfo toResourceInfo() {
        try {
            ResourceInfo resourceInfo = new ResourceInfo();
            Uri uri = null;
            if (getType() == 2) {
                // from system gallery
                uri = getUri();
            } else if (getType() == 5) {
                // from custom gallery
                uri = getUri();
            }
            if (uri != null) {
                resourceInfo.setFileName(uri.getPath());
                return resourceInfo;
            }
        } catch (Exception e) {
            // An exception while building the info yields null, as do types other than 2 and 5 and
            // a null URI.
            return null;
        }
        return null;
    }


}
