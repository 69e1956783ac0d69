package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.OsVersionUtils;
import com.zalderia.blueprint.util.UIUtil;

import java.io.File;

/**
 * 视频获取组件
 */
public class DefaultVideoCapture {

	/**
	 * 播放视频。
	 */
	public void playVideo(Activity context, Uri videoPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (OsVersionUtils.isAtLeastN()) {
			// Only the URI's path is used, so the URI is expected to point at a local file.
			Uri uri = FileProviderUtil.getUriForFile(context, new File(videoPath.getPath()));
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			videoPath = uri;
		}
		intent.setDataAndType(videoPath, "video/*");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shows a toast and then rethrows, so the caller still sees the failure.
			UIUtil.showToast(R.string.bp_no_play_video_app);
			throw e;
		}
	}
}
