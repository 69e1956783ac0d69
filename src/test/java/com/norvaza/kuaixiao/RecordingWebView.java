/*
 * URLS is static and shared by every WebView and test in the JVM, and nothing here clears it;
 * tests match entries by substring, such as a path ending in /2/source/index.html.
 */
package com.norvaza.kuaixiao;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test shadow: Robolectric's WebView that keeps every URL loaded into it, the page's javascript: calls included. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> URLS = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        URLS.add(url);
        super.loadUrl(url);
    }
}
