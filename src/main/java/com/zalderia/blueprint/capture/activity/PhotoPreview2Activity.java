/*
 * onCreate turns the JSON args into the extras the base preview reads, which are image urls, the
 * start position and the delete switch, and then starts the base screen. finish() compares the
 * urls the base screen still holds with the original images, and any image no longer present
 * counts as deleted. The result is JSON, so it needs no Parcelable types.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalderia.blueprint.base.NativeFile;
import com.zalderia.blueprint.capture.driver.impl.PreviewImageDriver2;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of NativeFiles for previewImage2: the "args" extra holds PreviewImageDriver2.Params; the
 * "result" extra returns PreviewImageDriver2.Result with the resource ids of the deleted images.
 */
public class PhotoPreview2Activity extends PhotoPreviewActivity {

	public PreviewImageDriver2.Params params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A null parse result becomes default params, and a null image list becomes an empty one,
		// so the code below never meets null there.
		params = JsonUtil.parseBean(getIntent().getStringExtra("args"), PreviewImageDriver2.Params.class);
		if (params == null) {
			params = new PreviewImageDriver2.Params();
		}
		if (params.images == null) {
			params.images = new ArrayList<NativeFile>();
		}
		// The base screen reads its pages, position and delete switch from these extras.
		ArrayList<String> urls = new ArrayList<String>();
		for (NativeFile image : params.images) {
			urls.add(imageUrl(image));
		}
		getIntent().putStringArrayListExtra(KEY_RES, urls);
		getIntent().putExtra(KEY_CURRENT_POS, params.current);
		getIntent().putExtra(KEY_CAN_DELETE, params.enableDeletion);
		// super.onCreate runs last because the base screen reads the extras set just above.
		super.onCreate(savedInstanceState);
	}

	/**
	 * The local file of the image, else its thumbnail.
	 */
	public static String imageUrl(NativeFile image) {
		String url = TextUtils.isEmpty(image.getUrl()) ? image.getThumbnailUrl() : image.getUrl();
		return FileUtil.httpUrl2FileUrl(url);
	}

	@Override
	public void finish() {
		// Every way out (back key, back button, last image deleted) reports the deleted images.
		PreviewImageDriver2.Result result = new PreviewImageDriver2.Result();
		result.deleteIds = new ArrayList<String>();
		// A null resPaths counts as no image left, so every image is reported as deleted.
		List<String> remains = resPaths == null ? new ArrayList<String>() : new ArrayList<String>(resPaths);
		for (NativeFile image : params.images) {
			// remove() takes away one match at a time, so duplicates are counted. If two images
			// share a url and one was deleted, the second lookup fails and that image's id is
			// reported.
			if (!remains.remove(imageUrl(image))) {
				result.deleteIds.add(image.getResourceId());
			}
		}
		Intent data = new Intent();
		data.putExtra("result", JsonUtil.toJsonString(result));
		setResult(RESULT_OK, data);
		// The result is set before the base finish, so it is the one the caller receives.
		super.finish();
	}
}
