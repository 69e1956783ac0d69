/*
 * Lets a web page pick images through PictureSelector, then copies each chosen image into app
 * storage, makes a thumbnail and returns their URLs. exec stores the callback and options on the
 * driver instance and opens the picker; the result arrives later in onActivityResult. That method
 * runs the selected media through an Rx chain: LocalMediaToImageInfo picks a source path,
 * CopyAction copies it to a file named by guid, MakeThumbnailAction compresses a thumbnail, and
 * ToJsonResultFunc gathers the URLs into one JSONObject. Each outcome calls the stored callback
 * and then sets it to null.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.capture.util.ImageCompressUtil;
import com.zalderia.blueprint.photo.GlideEngine;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.ProgressDialogHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChooseImageDriverV2 extends AbsDriver {
	/**
	 * Passed to forResult and matched in onActivityResult; results with any other request code
	 * return false there.
	 */
	private static final int REQUEST_CODE_CHOOSE_IMAGE = 11002;

	/**
	 * Mutable record carried through the Rx chain, with each stage filling in more fields: first
	 * sourcePath and originalPath, then guid, file and fileUri, then thumbnailUri.
	 */
	public static class ImageInfo {
		public File file;
		public String guid;
		public String sourcePath;
		public String originalPath;
		public Uri fileUri;
		public Uri thumbnailUri;
	}

	@Override
	public String getSign() {
		return "chooseImage";
	}

	public Uri cameraUri = null;
	public int imageIndex = -1;
	public boolean processing = false;
	/**
	 * Options keep their previous values when params is null, because exec assigns them only
	 * inside the null check.
	 */
	public int maxCount;
	public boolean onlyCamera = false;
	public String watermarkMode;
	public String watermarkContent;
	public String compressType;
	public int thumbnailSize;
	/**
	 * Pending callback for the current pick. exec sets it, and it is cleared after the first
	 * outcome is delivered.
	 */
	public DriverCallback callback;
	public boolean needCrop;

	/**
	 * Opens the gallery for images only and allows up to maxCount selections. When needCrop is
	 * set, crops are square because of the 1:1 aspect ratio. The selection comes back through the
	 * Activity under REQUEST_CODE_CHOOSE_IMAGE.
	 */
	public final void openGallery2(Activity activity) {
		PictureSelector.create(activity)
				.openGallery(PictureMimeType.ofImage())
				.imageEngine(GlideEngine.getInstance())
				.maxSelectNum(maxCount)
				.minSelectNum(1)
				.imageSpanCount(4)
				// 1: single selection, 2: multiple selection
				.selectionMode(maxCount == 1 ? 1 : 2)
				.previewImage(true)
				.previewVideo(true)
				.enablePreviewAudio(true)
				.isCamera(true)
				.imageFormat(".png")
				.isZoomAnim(true)
				.enableCrop(needCrop)
				.compress(true)
				.withAspectRatio(1, 1)
				.hideBottomControls(true)
				.isGif(false)
				.freeStyleCropEnabled(false)
				.circleDimmedLayer(false)
				.showCropFrame(true)
				.showCropGrid(false)
				.openClickSound(false)
				.selectionMedia(null)
				.previewEggs(false)
				.cropCompressQuality(90)
				.minimumCompressSize(100)
				.synOrAsy(true)
				.rotateEnabled(false)
				.scaleEnabled(true)
				.isDragFrame(false)
				.forResult(REQUEST_CODE_CHOOSE_IMAGE);
	}

	@Override
	public void exec(IPageContext pageContext, final JSONObject params, DriverCallback callback) {
		// Without an Activity the picker cannot be opened, so the request fails at once and no
		// callback is stored.
		if (pageContext == null || !(pageContext.context() instanceof Activity)) {
			callback.onFailed(null);
			return;
		}

		// Kept on the instance because the picker's result arrives later in onActivityResult, not
		// in this call.
		this.callback = callback;
		if (params != null) {
			// Defaults apply per key. For example, {"maxCount":1} gives single selection, a
			// thumbnail size of 200 and no crop.
			maxCount = params.optInt("maxCount", 9);
			onlyCamera = params.optBoolean("onlyCamera", false);
			watermarkMode = params.optString("watermarkMode", "No");
			watermarkContent = params.optString("watermarkContent", "No");
			compressType = params.optString("compressType", "Screen");
			thumbnailSize = params.optInt("thumbnailSize", 200);
			needCrop = params.optBoolean("needCrop", false);
		}

		openGallery2((Activity) pageContext.context());
	}

	/**
	 * These static accessors let the anonymous subscriber below read and clear the field of the
	 * outer instance.
	 */
	public static DriverCallback getCallback(ChooseImageDriverV2 driver) {
		return driver.callback;
	}

	public static DriverCallback setCallback(ChooseImageDriverV2 driver, DriverCallback callback) {
		driver.callback = callback;
		return callback;
	}


	@Override
	public boolean onActivityResult(final IPageContext pageContext, int requestCode, int resultCode, final Intent data) {
		if (requestCode != REQUEST_CODE_CHOOSE_IMAGE) return false;
		// Any result other than OK, such as the user backing out, is reported as a cancel once,
		// and the request code is still treated as handled.
		if (resultCode != Activity.RESULT_OK) {
			if (callback != null) {
				callback.onCanceled();
				callback = null;
			}
			return true;
		}

		List<LocalMedia> results = PictureSelector.obtainMultipleResult(data);

		try {
			// A cancelable progress dialog is shown on the calling thread before the work moves to
			// the io scheduler, and both outcomes below dismiss it.
			final ProgressDialogHelper progressDialog = new ProgressDialogHelper(pageContext.context());
			progressDialog.setCancelable(true).show();

			// observeOn(Schedulers.io()) moves the mapping, copying and thumbnail work off the
			// calling thread. toList waits for every image, so the result holds one entry per
			// selected image, in the order PictureSelector returned them. An exception in any
			// stage ends the chain in onError.
			Observable.from(results)
					.observeOn(Schedulers.io())
					.map(new LocalMediaToImageInfo())
					.doOnNext(new CopyAction())
					.doOnNext(new MakeThumbnailAction(thumbnailSize))
					.toList()
					.map(new ToJsonResultFunc())
					.toSingle()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleSubscriber<JSONObject>() {
						@Override
						public void onError(Throwable e) {
							// Any stage failure arrives here on the main thread: the error is
							// logged, the dialog is closed, and the callback fails once with a
							// fixed message.
							ExceptionHandler.getInstance().handleException(e);
							progressDialog.dismiss();
							if (ChooseImageDriverV2.getCallback(ChooseImageDriverV2.this) != null) {
								ChooseImageDriverV2.getCallback(ChooseImageDriverV2.this).onFailed("图片处理失败!");
								ChooseImageDriverV2.setCallback(ChooseImageDriverV2.this, null);
							}
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
							// Delivers the combined JSON only if the callback has not already been
							// cleared, then clears it so no later result reaches it.
							progressDialog.dismiss();
							if (ChooseImageDriverV2.getCallback(ChooseImageDriverV2.this) != null) {
								ChooseImageDriverV2.getCallback(ChooseImageDriverV2.this).onSuccess(jsonObject);
								ChooseImageDriverV2.setCallback(ChooseImageDriverV2.this, null);
							}
						}
					});
		} catch (Exception e) {
			// Catches failures while creating the dialog or subscribing; errors inside the Rx
			// stages arrive through onError instead.
			if (callback != null) {
				callback.onFailed(e.getMessage());
				callback = null;
			}
		} finally {
			// processing is reset however this method exits.
			processing = false;
		}
		return true;
	}

	public static class LocalMediaToImageInfo implements Func1<LocalMedia, ImageInfo> {
		@Override
		public ImageInfo call(LocalMedia media) {
			ImageInfo imageInfo = new ImageInfo();

			// Prefers the compressed file, then the cropped file, then the original path. For
			// example, an image that was cropped but not compressed yields its cut path. The
			// original path is kept for CopyAction's fallback.
			imageInfo.sourcePath = media.isCompressed() ? media.getCompressPath()
					: media.isCut() ? media.getCutPath()
					: media.getPath();
			imageInfo.originalPath = media.getPath();

			return imageInfo;
		}
	}

	public static class ToJsonResultFunc implements Func1<List<ImageInfo>, JSONObject> {
		@Override
		public JSONObject call(List<ImageInfo> imageInfos) {
			JSONArray localIdArray = new JSONArray();
			JSONArray thumbnailArray = new JSONArray();
			JSONArray imageArray = new JSONArray();

			for (ImageInfo imageInfo : imageInfos) {
				// Both URIs must already be set by CopyAction and MakeThumbnailAction, or toString
				// throws and the chain ends in onError.
				localIdArray.put(FileUtil.fileUrl2HttpUrl(imageInfo.fileUri.toString()));
				thumbnailArray.put(FileUtil.fileUrl2HttpUrl(imageInfo.thumbnailUri.toString()));
			}

			JSONObject result = new JSONObject();
			JsonUtil.putOptValue(result, "localIds", localIdArray);
			JsonUtil.putOptValue(result, "images", imageArray);
			JsonUtil.putOptValue(result, "thumbnailUrls", thumbnailArray);

			return result;
		}
	}

	public static class CopyAction implements Action1<ImageInfo> {
		@Override
		public void call(ImageInfo imageInfo) {
			// A guid is assigned only when missing, so the copy and its thumbnail share one guid.
			if (imageInfo.guid == null) imageInfo.guid = GuidController.newGuid();
			File targetFile = LantuFileLocationConfig.newInstance().newLocationOfImage(imageInfo.guid);

			try {
				// Copies from the source path first. If copyFile returns false, the original path
				// is parsed as a URI and copied with the URI-based FileUtil.copyFile overload
				// instead.
				if (FileUtil.copyFile(new File(imageInfo.sourcePath), targetFile)) {

				} else {
					Uri uri = Uri.parse(imageInfo.originalPath);

					FileUtil.copyFile(ContextUtil.getAppContext(), uri, targetFile);
				}
			} catch (Exception e) {
				// Checked exceptions are rethrown unchecked so the Rx chain routes them to
				// onError.
				throw Exceptions.propagate(e);
			}

			// The existence check covers the fallback branch, whose copy result is not checked.
			if (!targetFile.exists())
				throw new RuntimeException("复制图片失败");

			imageInfo.file = targetFile;
			imageInfo.fileUri = Uri.fromFile(targetFile);
		}
	}

	public static class MakeThumbnailAction implements Action1<ImageInfo> {
		/**
		 * Receives thumbnailSize from exec, where it defaults to 200.
		 */
		public int thumbnailSize;

		public MakeThumbnailAction(int thumbnailSize) {
			this.thumbnailSize = thumbnailSize;
		}

		@Override
		public void call(ImageInfo imageInfo) {
			// The thumbnail file is located by guid and size, and imageInfo.file is its source, so
			// this action must run after CopyAction.
			File thumbnailFile = LantuFileLocationConfig.newInstance().getThumbnailFile(imageInfo.guid, thumbnailSize);
			ImageCompressUtil.compressImage(imageInfo.file, thumbnailFile, thumbnailSize);
			imageInfo.thumbnailUri = Uri.fromFile(thumbnailFile);
		}

	}

}
