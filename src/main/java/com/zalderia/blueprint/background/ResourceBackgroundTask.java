/*
 * Gathers local files named by a child task, asks the server which of them it already has, and
 * uploads the rest through FileDownUploader, reporting one result after every upload has ended.
 * resourcePaths maps each resource id to a file URI and shrinks as the server confirms ids.
 * pendingResourceIds tracks uploads still open, and the shared downloadListener removes ids from
 * it until it is empty. A single failed or paused upload makes the whole task fail.
 */
package com.zalderia.blueprint.background;

import android.text.TextUtils;

import com.zalderia.blueprint.base.NativeFile;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.download.FileDownUploader;
import com.zalderia.blueprint.remoteresource.download.StateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.remoteresource.protocol.RemoteResourceProtocol;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceResponse;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.inter.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 收集本地资源文件,查询服务器上的资源状态,把未同步的文件上传到服务器,最后判断文件处理结果
 */
public class ResourceBackgroundTask extends AbsBackgroundTask {
	/**
	 * Maps resource id to file URI string; an id is added only when its file exists.
	 */
	public Map<String, String> resourcePaths = new HashMap<String, String>();
	public Set<String> pendingResourceIds = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 解析任务中的资源,收集本地存在的文件
	 */
	public final boolean collectResources() {
		UploadResourceTaskInfo taskInfo = JsonUtil.parseBean(childTaskInfo.getData(),
				UploadResourceTaskInfo.class);
		if ((taskInfo != null) && (!CollectionUtil.isEmpty(taskInfo.getResources()))) {
			for (NativeFile f : taskInfo.getResources()) {
				String rId = f.getResourceId();
				if (TextUtils.isEmpty(rId)) {
					continue;
				}
				// Turns JSON-escaped slashes into plain ones, so "img\/a.png" becomes "img/a.png".
				rId = rId.replace("\\/", "/");
				String fp = f.getUrl();
				if (!TextUtils.isEmpty(fp)) {
					String normalized = fp.replace("\\/", "/");
					if (normalized.startsWith("file://")) {
						fp = FileUtil.uriToPath(normalized);
					} else if (!normalized.startsWith("/")) {
						fp = LantuFileLocationConfig.newInstance().getFileWithType(rId, normalized).getAbsolutePath();
					} else {
						fp = normalized;
					}
				}
				if (!TextUtils.isEmpty(fp)) {
					File file = new File(fp);
					// Entries whose path is not an existing regular file are dropped without an
					// error.
					if ((!TextUtils.isEmpty(rId)) && (file.isFile())) {
						resourcePaths.put(rId, FileUtil.path2UriString(fp));
					}
				}
			}
		}
		return !resourcePaths.isEmpty();

	}


	@Override
	public void run() {
		// With no local file to send, the task succeeds at once.
		if (collectResources()) {
			queryResources();
		} else {
			onSuccess2();
		}
	}

	/**
	 * 查询文件状态
	 */
	public final void queryResources() {
		RemoteResourceProtocol.queryResources(accountId, sessionToken, new ArrayList<String>(resourcePaths.keySet()),
				1, new Consumer<NetResponse>() {
					@Override
					public void accept(NetResponse asyncResponse) {
						if (asyncResponse.isSuccess()) {
							QueryResourceResponse response = (QueryResourceResponse) asyncResponse;
							List<ResourceInfo> resources = response.getDataInfoList();
							if (!CollectionUtil.isEmpty(resources)) {
								for (ResourceInfo resource: resources) {
                                    // Ids with status 0 are taken out of resourcePaths so they are
                                    // not uploaded, and a success response is recorded for each of
                                    // them.
                                    if (resource.getStatus() == 0) {
                                        resourcePaths.remove(resource.getResourceId());
										responses.add(new ResourceResponse(0, "", resource.getResourceId(), resource));
                                    }
								}
							}
							downloadPending();
						} else {
							onFailure(asyncResponse.getStateCode(), asyncResponse.getStateDesc());
						}
					}
				});
	}

	/**
	 * 上传状态监听的实现
	 */
	public StateListener downloadListener = new StateListener() {
		// Shared by all uploads of this task, so one error or pause makes the final result a
		// failure; errorMessage keeps the latest error text and is still null when only pauses
		// occurred.
		public boolean failed;
		public String errorMessage;

		@Override
		public void onDownloadStart(String resourceId, String path) {
			// The start of an upload is counted as its success and finishes that id.
			onSuccess(resourceId);
		}

		@Override
		public void onError(String resourceId, Exception error) {
			errorMessage = error.getMessage();
			failed = true;
			responses.add(new ResourceResponse(-1, errorMessage, resourceId, null));
			finishResource(resourceId);
		}

		@Override
		public void onPaused(String resourceId) {
			failed = true;
			responses.add(new ResourceResponse(-1, errorMessage, resourceId, null));
			finishResource(resourceId);
		}

		@Override
		public void onResourceReady(String resourceId, ResourceInfo resourceInfo) {
			responses.add(new ResourceResponse(0, "", resourceId, resourceInfo));
			finishResource(resourceId);
		}

		@Override
		public void onSuccess(String resourceId) {
			responses.add(new ResourceResponse(0, "", resourceId, null));
			finishResource(resourceId);
		}

		public void finishResource(String resId) {
			pendingResourceIds.remove(resId);
			FileDownUploader.getInstance().removeStateListener(resId, downloadListener);
			// Only the call that empties the set reports, so the task ends once for the whole
			// batch.
			if (!pendingResourceIds.isEmpty()) {
				return;
			}
			if (failed) {
				onFailure(-10, errorMessage);
			} else {
				onSuccess2();
			}
		}

		@Override
		public void onCancel(String resourceId) {

		}
	};

	/**
	 * 处理待上传的文件
	 */
	public final void downloadPending() {
		if (resourcePaths.isEmpty()) {
			onSuccess2();
			return;
		}
		// The set holds every id before the first upload begins, so an upload that reports at once
		// cannot find it empty while other files are still unsent.
		pendingResourceIds.clear();
		pendingResourceIds.addAll(resourcePaths.keySet());
		for (String resId : resourcePaths.keySet()) {
			downloadResource(resId);
		}
	}

	/**
	 * 上传文件
	 */
	public final void downloadResource(String resId) {
		String path = resourcePaths.get(resId);
		// Each file is sent under its resource id with downloadListener attached; finishResource
		// detaches the listener for that id.
		FileDownUploader.getInstance().uploadFile(accountId, sessionToken, path, resId, null,
				downloadListener);
	}

	@Override
	public int getTaskType() {
		// Registry key for this class in BackgroundTaskController.
		return 1;
	}
}
