/*
 * Builds a dial intent and collects content URIs from an incoming intent. extractUris checks the
 * intent's data, a single EXTRA_STREAM, a list EXTRA_STREAM, EXTRA_TEXT and then ClipData, in that
 * order, and returns as soon as one of them applies, so later sources are never read.
 */
package com.zalderia.blueprint.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IntentHelper {

	/**
	 * 创建拨号intent，不执行拨号。
	 * 
	 * @param telNumber
	 *            电话号码
	 */
	public static Intent makeDialIntent(String telNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// The number is appended without encoding, so "123" becomes tel:123.
		intent.setData(Uri.parse("tel:" + telNumber));
		return intent;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static List<Uri> extractUris(Intent intent) {
        // A null intent gives null, whereas an intent with no URI gives an empty list.
        if (intent == null) {
            return null;
        }

        List<Uri> uris;

        uris = new LinkedList<Uri>();
        Uri uri = intent.getData();
        if (uri != null) {
            uris.add(uri);
            return uris;
        }

        Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (obj != null && obj instanceof Uri) {
            uris.add((Uri) obj);
            return uris;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            obj = bundle.get(Intent.EXTRA_STREAM);
            // Once a list is found the method returns, even if no element is a Uri, so EXTRA_TEXT
            // and ClipData are then skipped.
            if (obj != null && obj instanceof ArrayList) {
                for (Object element : (ArrayList) obj) {
                    if (element != null && element instanceof Uri) {
                        uris.add((Uri) element);
                    }
                }
                return uris;
            }
        }

        obj = bundle != null ? bundle.get(Intent.EXTRA_TEXT) : null;
        if (obj != null && obj instanceof Uri) {
            uris.add((Uri) obj);
            return uris;
        }

        // On Jelly Bean and later this branch always returns, possibly with an empty list; older
        // versions fall through to the immutable empty list below.
        if (OsVersionUtils.isJellyBeanOrLater()) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri2 = clipData.getItemAt(i).getUri();
                    // ClipData items that hold only text have a null URI and are skipped.
                    if (uri2 != null) {
                        uris.add(uri2);
                    }
                }
            }
            return uris;
        }

        return Collections.emptyList();
    }
}
