/*
 * Listeners get the URL when loading starts and again when it finishes.
 */
package com.zalderia.blueprint.webview;

/**
 * Told when the page starts and finishes loading.
 */
public interface IBpWebViewClient {

    void onPageStarted(String url);

    void onPageFinished(String url);
}
