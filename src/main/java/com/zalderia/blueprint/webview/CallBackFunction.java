/*
 * Implementations send data and status back to the page call being answered.
 */
package com.zalderia.blueprint.webview;

/**
 * Answers a page call: data is the response data, status is "success", "fail" or "cancel".
 */
public interface CallBackFunction {

    void onCallBack(Object data, String status);
}
