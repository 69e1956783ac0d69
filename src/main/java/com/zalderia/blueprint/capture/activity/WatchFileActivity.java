package com.zalderia.blueprint.capture.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.remoteresource.download.FileDownUploader;
import com.zalderia.blueprint.remoteresource.download.ProgressListener;
import com.zalderia.blueprint.remoteresource.download.StateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.ui.XBaseFragmentActivity;

import java.io.File;

public final class WatchFileActivity extends XBaseFragmentActivity {

	public static final String TAG = "WatchFileActivity";

	/**
	 * parseIntent reads these keys as intent extras. The file URI itself comes from the intent's
	 * data.
	 */
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_RES_ID = "fileResId";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_SERVER_ID = "serverId";

	public enum Mode {
		GUDONGFILE,
		LOCALFILE, // 普通文件
		NETFILE, // 普通网络文件
		UNKNOWN; // 未知，任何属性
	}

	public TextView openButton;
	public ProgressBar progressBar;
	public TextView nameView;
	public TextView sizeView;

	/**
	 * The mode stays UNKNOWN until resolveFileMode runs, and that method only ever sets LOCALFILE
	 * or GUDONGFILE.
	 */
	public Mode mode = Mode.UNKNOWN;
	public Uri fileUri;
	public String fileName;
	public String fileResId;
	public String userId;
	public String serverId;
	public String fileSize;
	/**
	 * This is set only in GUDONGFILE mode. isDownloadRequired reads it, and openFile reads it when
	 * there is no intent URI.
	 */
	public File localFile;

	public final void init() {
		openButton = (TextView) findViewById(R.id.open);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		nameView = (TextView) findViewById(R.id.name);
		sizeView = (TextView) findViewById(R.id.size);
		// The bar stays hidden until the first progress callback makes it visible.
		progressBar.setVisibility(View.INVISIBLE);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDownloadRequired()) {
					openFile();
				} else {
					startDownload();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_watch_file_activity);
		// If parsing fails, finish has already been called and the views are never bound.
		if (!parseIntent()) {
			return;
		}
		init();
		bindFileInfo();
		updateOpenButton();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void openFile() {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String extension = null;
			if (fileName != null) {
				// The extension is the text after the last dot, so "report.pdf" gives "pdf". A
				// name with no dot leaves the extension null, and a name ending in a dot gives "".
				int l = fileName.lastIndexOf(".");
				if (l >= 0) {
					extension = fileName.substring(l + 1);
				}
			}
			// A missing or unknown extension gives a null type, and the intent then carries data
			// with no type.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// A local file reaches the viewer as a content:// URI: a file:// one throws FileUriExposedException.
			File file = fileUri == null ? localFile : "file".equals(fileUri.getScheme()) ? new File(fileUri.getPath()) : null;
			// Read access is granted to whichever URI is attached, so the other app can open a
			// FileProvider URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (mimeType == null) {
				// A file (a file:// intent URI's path, or else the computed localFile path) goes
				// through the FileProvider; any other intent URI goes as it is.
				Uri uri = (file == null ? fileUri : FileProviderUtil.getUriForFile(this, file));
				intent.setData(uri);
			} else {
				Uri uri = (file == null ? fileUri : FileProviderUtil.getUriForFile(this, file));
				intent.setDataAndType(uri, mimeType);
			}
			startActivity(intent);
		} catch (Exception e) {
			// Any failure, including no app being able to handle the intent, shows a toast instead
			// of ending the activity.
			UIUtil.showToast(R.string.bp_open_fail);
			ExceptionHandler.getInstance().handle(e);
		}
	}

	public final boolean parseIntent() {
		Intent intent = getIntent();
		fileUri = intent.getData();
		fileName = intent.getStringExtra(KEY_FILE_NAME);
		fileResId = intent.getStringExtra(KEY_FILE_RES_ID);
		userId = intent.getStringExtra(KEY_USER_ID);
		serverId = intent.getStringExtra(KEY_SERVER_ID);
		// The intent needs either a URI or a resource id; with neither, there is nothing to show.
		if (fileUri == null && TextUtils.isEmpty(fileResId)) {
			finish();
			return false;
		}
		// resolveFileMode returns true in both of its branches, so only the check above ever
		// finishes the activity.
		if (!resolveFileMode()) {
			finish();
			return false;
		}
		return true;
	}
		

	public final void startDownload() {
		// The button stays disabled until a state callback calls updateOpenButton, which blocks
		// repeat taps during a download.
		openButton.setEnabled(false);
		// The target path is requested with the same fileResId and fileName arguments that
		// resolveFileMode used for localFile.
		FileDownUploader.getInstance().downloadResource(userId, serverId, fileResId, LantuFileLocationConfig.newInstance()
				.getFile(fileResId, fileName).toString(), null, stateListener);
	}

	public final boolean resolveFileMode() {
		if (fileUri != null && (fileUri.toString().startsWith("file://") || TextUtils.isEmpty(fileResId))) {
			mode = Mode.LOCALFILE;
		} else {
			mode = Mode.GUDONGFILE;
			localFile = LantuFileLocationConfig.newInstance().getFile(fileResId, fileName);
		}
		return true;
	}

	public final void bindFileInfo() {
		nameView.setText(fileName);
		sizeView.setText(fileSize);
	}

	public final boolean isDownloadRequired() {
		// Local mode never needs a download. Resource mode needs one until a file exists at
		// localFile.
		return mode == Mode.GUDONGFILE && !localFile.exists();
	}

	public final void updateOpenButton() {
		// The update runs on the UI thread, so both onCreate and the download callbacks can call
		// this method.
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openButton.setEnabled(true);
				// The label is worked out again from disk each time, so after a failed download it
				// still offers to download.
				openButton.setText(isDownloadRequired() ? R.string.bp_watch_file_download : R.string.bp_watch_file_open);
			}
		});
	}

	public ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(String resourceId, double progress,
				long transferredBytes, long totalBytes) {
			progressBar.setVisibility(View.VISIBLE);
			// The progress value is multiplied by 100 and truncated, so 0.425 becomes 42.
			progressBar.setProgress((int) (progress * 100));
		}
	};

	/**
	 * Every outcome except a pause re-enables the button. A paused download leaves the button
	 * disabled.
	 */
	public StateListener stateListener = new StateListener() {

		@Override
		public void onSuccess(String url) {
			updateOpenButton();
		}

		@Override
		public void onPaused(String url) {

		}

		@Override
		public void onError(String url, Exception e) {
			updateOpenButton();
		}

		@Override
		public void onCancel(String url) {
			updateOpenButton();
		}

		@Override
		public void onDownloadStart(String url, String filePath) {
			// The task's file is ready at filePath.
			updateOpenButton();
		}

		@Override
		public void onResourceReady(String url, ResourceInfo res) {
			// A resource that is already ready is handled the same way as a finished download.
			onSuccess(url);
		}
	};
}
