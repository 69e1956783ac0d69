/*
 * Starts the system file chooser for any openable file and maps the two ways this can fail onto
 * the capture exceptions.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureInvalidParamException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureNotFoundActivityException;

/**
 * 文件获取组件
 */
public class DefaultFileCapture {

	/**
	 * Opens the system document picker for any openable file; the chosen Uri comes back as the
	 * result intent's data under requestCode.
	 */
	public void pickFile(Activity context, int requestCode) throws BpCaptureException {
		if (context == null) {
			throw BpCaptureInvalidParamException.newInstance("context");
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// With this MIME type and CATEGORY_OPENABLE any file type may be picked, as long as it can
		// be opened as a stream.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			context.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			throw new BpCaptureNotFoundActivityException(e);
		}
	}
}
