/*
 * Lets a page pick any file through Capture.captureFile, copies the chosen content into app
 * storage, and returns its local URI as "url". exec stores the callback, and onActivityResult
 * handles request code 11017 by running the copy in an Rx Single. The progress indicator is shown
 * on the main thread, the copy runs on the io scheduler, and the outcome comes back to the main
 * thread. The stored callback is cleared after each delivered outcome.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ExploreFileDriver extends AbsDriver {
	@Override
	public String getSign() {
		return "exploreFile";
	}

	/**
	 * Pending callback between exec and the picker's result; the static accessors below let the
	 * anonymous subscriber reach it.
	 */
	public DriverCallback callback;

	public static DriverCallback getCallback(ExploreFileDriver driver) {
		return driver.callback;
	}

	public static DriverCallback setCallback(ExploreFileDriver driver, DriverCallback callback) {
		driver.callback = callback;
		return callback;
	}

	@Override
	public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
		if (pageContext == null || !(pageContext.context() instanceof Activity)) {
			callback.onFailed(null);
			return;
		}
		try {
			this.callback = callback;
			// A BpCaptureException while launching the picker fails the request with a fixed
			// message; the callback has already been stored by then.
			Capture.captureFile((Activity) pageContext.context(), getVisualName());
		} catch (BpCaptureException e) {
			ExceptionHandler.getInstance().handleException(e);
			callback.onFailed("选取文件失败！");
		}
	}

	/**
	 * Reads the picked content URI, returning null when there is no intent.
	 */
	public Uri getUriFromIntent(Intent data) {
		if (data == null) {
			return null;
		} else {
			return data.getData();
		}
	}

	@Override
	public boolean onActivityResult(final IPageContext pageContext, int requestCode, int resultCode, final Intent data) {
		// With no pending callback nothing can be reported, so the result is left unhandled even
		// for this request code.
		if (callback == null)
			return false;

		if (requestCode == 11017) {
			if (resultCode == Activity.RESULT_OK) {
				final JSONObject result = new JSONObject();
				final Uri sourceUri = getUriFromIntent(data);
				// An OK result without a URI succeeds with an empty JSON object rather than
				// failing.
				if (sourceUri == null) {
					callback.onSuccess(result);
					callback = null;
					return true;
				}

				Single.create(new Single.OnSubscribe<File>() {
					@Override
					public void call(SingleSubscriber<? super File> singleSubscriber) {
						// The display name decides the target folder: images go to the image
						// location and everything else to the generic file location, both keyed by
						// a fresh guid.
						boolean isImage = FileUtil.isImage(FileUtil.getFileName(pageContext.context(), sourceUri));

						String guid = GuidController.newGuid();
						LantuFileLocationConfig fileConfig = LantuFileLocationConfig.newInstance();
						File locationFile = null;
						if (isImage) {
							locationFile = fileConfig.newLocationOfImage(sourceUri, guid);
						} else {
							locationFile = fileConfig.newLocationOfFile(sourceUri, guid);
						}
						try {
							// This failure path signals the subscriber with an error, so onError
							// reports it on the main thread and dismisses the progress indicator.
							if (locationFile == null) {
								singleSubscriber.onError(new IOException("no target location"));
								return;
							}
							FileUtil.copyFile(pageContext.context(), sourceUri, locationFile);
						} catch (IOException e) {
							// propagate rethrows the exception wrapped, so a failed copy ends in
							// onError.
							Exceptions.propagate(e);
						}

						singleSubscriber.onSuccess(locationFile);
					}
				}).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
					@Override
					public void call() {
						pageContext.showIndeterminateProgress();
					}
				}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<File>() {
					@Override
					public void onError(Throwable throwable) {
						// On failure the callback gets a fixed message, is cleared, and the
						// indicator is dismissed.
						ExploreFileDriver.getCallback(ExploreFileDriver.this).onFailed("文件选择失败！");
						ExploreFileDriver.setCallback(ExploreFileDriver.this, null);
						pageContext.dismissProgress();
					}

					@Override
					public void onSuccess(File file) {
						JSONObject result = new JSONObject();
						try {
							// A JSONException here is only logged, so success can be delivered
							// without a url.
							result.put("url", FileUtil.path2UriString(file));
						} catch (JSONException e) {
							ExceptionHandler.getInstance().handleException(e);
						}
						ExploreFileDriver.getCallback(ExploreFileDriver.this).onSuccess(result);
						ExploreFileDriver.setCallback(ExploreFileDriver.this, null);
						pageContext.dismissProgress();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Only RESULT_CANCELED reports a cancel. Any other non-OK code is consumed and the
				// callback stays pending.
				callback.onCanceled();
				callback = null;
			}
			return true;
		}
		return false;
	}
}
