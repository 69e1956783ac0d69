/*
 * Four abstract members define the host's share of page calls: two decide which signs and which
 * request codes are the host's, and two do the handling.
 */
package com.zalderia.blueprint.host;

import android.content.Intent;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.webview.CallBackFunction;

import java.util.List;

/**
 * JS APIs that the host handles itself (see {@link Hoster#getJsApi()}): a page call whose sign is in
 * getHandleNames() goes to handle() instead of a driver.
 */
public abstract class JsApi {

	/**
	 * Signs of the calls the host handles.
	 */
	public abstract List<String> getHandleNames();

	/**
	 * @param args the call's arguments as a JSON string, or null
	 * @param callback answers the page; null when no answer is expected
	 */
	public abstract void handle(IPageContext page, String userId, String name, String args, CallBackFunction callback);

	/**
	 * True when requestCode belongs to an activity the host started for a JS call.
	 */
	public abstract boolean isJsApiRequest(int requestCode);

	/**
	 * Returns nothing, so it cannot report whether it consumed the result; the yes-or-no check is
	 * isJsApiRequest.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
