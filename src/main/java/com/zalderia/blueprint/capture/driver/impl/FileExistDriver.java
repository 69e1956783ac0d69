/*
 * Reports whether a resource is available locally and, if not, the state of its download. When
 * LantuFileLocationConfig finds a local file (thumbnails considered), the result has its HTTP URI,
 * status 1, progress 1 and its size. Otherwise the FileDownUploader status for the id is copied
 * into the result, and when there is no status, all three fields are 0. Every path answers through
 * onSuccess unless building the JSON fails.
 */
package com.zalderia.blueprint.capture.driver.impl;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.remoteresource.download.FileDownUploader;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileExistDriver extends AbsDriver {
	/**
	 * resourceId is read from the request; the other keys name fields of the result.
	 */
	public static String KEY_RESOURCE_ID = "resourceId";
	public static String KEY_EXIST = "exist";
	public static String KEY_URL = "url";
	public static String KEY_STATUS = "status";
	public static String KEY_PROGRESS = "progress";
	public static String KEY_TOTAL_SIZE = "totalSize";

	@Override
	public String getSign() {
		return "fileExist";
	}

	@Override
	public void exec(IPageContext pageContext, JSONObject params, DriverCallback callback) {
		// Only JSONException is caught, so other exceptions reach the caller uncaught.
		try {
			String resourceId = params.optString(KEY_RESOURCE_ID);

			File existFile = LantuFileLocationConfig.newInstance().getExistResourceConsiderThumbnail(resourceId);

			JSONObject resultObject = new JSONObject();
			// exist is true exactly when a local file, or its thumbnail, was found.
			resultObject.put(KEY_EXIST, existFile != null);
			if (existFile != null) {
				resultObject.put(KEY_URL, FileUtil.path2HttpUri(existFile));
				resultObject.put(KEY_STATUS, 1);
				resultObject.put(KEY_PROGRESS, 1);
				resultObject.put(KEY_TOTAL_SIZE, existFile.length());

				callback.onSuccess(resultObject);
			} else {
				// getOrCreateStatus is called with false, and a null return is handled below as no
				// known download.
				FileDownUploader.FileDownloadStatus status = FileDownUploader.getInstance().getOrCreateStatus(resourceId, false);
				if (status != null) {
					resultObject.put(KEY_STATUS, status.state);
					resultObject.put(KEY_PROGRESS, status.progress);
					resultObject.put(KEY_TOTAL_SIZE, status.total);

					// finished states are dropped once reported
					if (status.state == 1 || status.state == 3) {
						FileDownUploader.getInstance().removeStatus(resourceId);
					}

					callback.onSuccess(resultObject);
				} else {
					// With no local file and no download status, every progress field reads 0.
					resultObject.put(KEY_STATUS, 0);
					resultObject.put(KEY_PROGRESS, 0);
					resultObject.put(KEY_TOTAL_SIZE, 0);

					callback.onSuccess(resultObject);
				}
			}
		} catch (JSONException e) {
			ExceptionHandler.getInstance().handleException(e);
			callback.onFailed("获取文件失败！");
		}
	}
}
