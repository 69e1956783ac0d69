/*
 * Uploads one data-model record to the server together with any local files its JSON points to.
 * run turns the record into JSON, and collectResourcePaths pulls the file references out of it.
 * initProgress and queryResourceStatus then ask the server which files it already has.
 * uploadAllResources starts one upload per remaining file, and the shared stateListener counts
 * them down in pendingResources. When every upload has reported, uploadBehaviorData posts the
 * record, unless an upload failed, in which case the task ends with a -10 response. Results go out
 * through notifyMessage: notifySuccess sets finished to true, and finishTask clears it and closes
 * any open file.
 */
package com.zalderia.blueprint.syncmanager;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalderia.blueprint.database.DataModelStore;
import com.zalderia.blueprint.database.DataModelStoreDB;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.remoteresource.download.FileDownUploader;
import com.zalderia.blueprint.remoteresource.download.StateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.remoteresource.protocol.RemoteResourceProtocol;
import com.zalderia.blueprint.remoteresource.protocol.model.QueryResourceResponse;
import com.zalderia.blueprint.remoteresource.protocol.model.UpBehaviorDataResponse;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RateTask;
import com.zalderia.blueprint.util.inter.Consumer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class BpUploadResTask extends RateTask{
  private DataModelStore dataModelStore;
  private String userId;
  private String serverId;
  private String jsonBody;
  private String guid;
  private DataModelStoreDB localStore;
  private final byte[] buffer = new byte[1024 * 200];
  private RandomAccessFile randomAccessFile;
  private int position = 0;
  /**
   * Progress per relative path: 0 means not yet uploaded, and -1 means the server already has the
   * file or its upload succeeded.
   */
  private Map<String, Integer> progressMap = new HashMap<String, Integer>();
  /**
   * Maps each relative path to its local file as a URI string; entries the server already holds
   * are removed, so only these paths get uploaded.
   */
  private Map<String, String> resourcePaths = new HashMap<String, String>();
  /**
   * Synchronized because upload callbacks remove entries from it; the final step runs only when it
   * becomes empty.
   */
  private Set<String> pendingResources = Collections.synchronizedSet(new HashSet<String>());
  private boolean finished;

  public String getGuid() {
    return this.guid;
  }

  public boolean isFinished() {
    return this.finished;
  }

  public static BpUploadResTask create(DataModelStore dataModelStore, String userId) {
    BpUploadResTask task = new BpUploadResTask();
    task.dataModelStore = dataModelStore;
    task.userId = userId;
    task.serverId = dataModelStore.getServerId();
    return task;
  }

  /**
   * Ends the task without success: arg1 is -1 when there is no response, otherwise the response's
   * state code, with its description stored under "desc".
   */
  private void finishTask(NetResponse result) {
    finished = false;
    IoUtils.closeStream(randomAccessFile);
    randomAccessFile = null;
    Message msg = new Message();
    if (result == null) {
      msg.arg1 = -1;
    } else {
      msg.arg1 = result.getStateCode();
      msg.getData().putString("desc", result.getStateDesc());
    }
    msg.obj = result;
    notifyMessage(msg);
  }

  private void notifySuccess(NetResponse result) {
    finished = true;
    Message msg = new Message();
    msg.arg1 = result.getStateCode();
    msg.getData().putString("desc", result.getStateDesc());
    msg.obj = result;
    notifyMessage(msg);
  }

  /**
   * Returns true if at least one referenced file exists locally; references repeated in the JSON
   * collapse into one map entry.
   */
  private boolean collectResourcePaths() {
    // Matches tokens such as "[f$img/a.png|x]": the lazy group stops at the first "]", so group 1
    // is "img/a.png|x" and the split below gives "img/a.png".
    Matcher matcher = Pattern.compile("\\[f\\$(.+?)\\]").matcher(jsonBody);
    while(matcher.find()) {
      String fpattern = matcher.group(1);

      String[] words = fpattern.split("\\|");
      if (words.length == 0)
        continue;
      String relativePath = words[0];
      // 此处符号乱了
      relativePath = relativePath.replace("\\/", "/");
      File localFile = LantuFileLocationConfig.newInstance().getExistResource(relativePath);
      if (TextUtils.isEmpty(relativePath) || !localFile.isFile())
        continue;
      resourcePaths.put(relativePath, FileUtil.path2UriString(localFile.getAbsolutePath()));
      pendingResources.add(relativePath);
    }
    return !resourcePaths.isEmpty();
  }

  @Override
  public void run() {
    try {
      // Opened before anything else so that initProgress can reload the record by guid.
      localStore = new DataModelStoreDB(DBController.getInstance().getAppDatabase(userId));
      guid = dataModelStore.getGuid();
      jsonBody = dataModelStore.toJsonObject().toString();
      if (collectResourcePaths()) {
        LogUtil.info("BLUEPRINT", "开始上传文件");
        initProgress();
      } else {
        uploadBehaviorData();
      }
    } catch (JSONException e) {
      ExceptionHandler.getInstance().handle(e);
      // A null result makes finishTask report arg1 -1.
      finishTask(null);
    }
  }

  private void initProgress() {
    for (String resourceId : resourcePaths.keySet()) {
      progressMap.put(resourceId, 0);
    }
    if (dataModelStore == null) {
      dataModelStore = localStore.findByGuid(guid);
    }
    // Saved progress is stored on the record as JSON text mapping each path to an integer.
    Map<String, Integer> historyProgress = JsonUtil.parseObjectByReference(dataModelStore.getUploadProgress(), new TypeReference<Map<String, Integer>>(){});
    if (!CollectionUtil.isMapEmpty(historyProgress)) {
      for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
        progressMap.put(entry.getKey(), entry.getValue());
      }
    }
    queryResourceStatus();
  }

  private void queryResourceStatus() {
    // Sends all collected paths in one query, and the callback decides whether to upload them.
    RemoteResourceProtocol.queryResources(userId, serverId, new ArrayList<String>(resourcePaths.keySet()), 1, new Consumer<NetResponse>() {
      @Override
      public void accept(NetResponse response) {
        if (response.isSuccess()) {
          List<ResourceInfo> dataInfoList = ((QueryResourceResponse) response).getDataInfoList();
          if (!CollectionUtil.isEmpty(dataInfoList)) {
            for (ResourceInfo info : dataInfoList) {
              // Status 0 means the server already holds the file. For example, with paths a and b
              // and a reported as 0, only b is uploaded.
              if (info.getStatus() == 0) {
                resourcePaths.remove(info.getResourceId());
                progressMap.put(info.getResourceId(), -1);
                pendingResources.remove(info.getResourceId());
              }
            }
          }
          uploadAllResources();
        } else if (response.getStateCode() > 0) {
          uploadAllResources();
        } else {
          finishTask(response);
        }
      }
    });
  }

  private void uploadBehaviorData() {
    // A record whose data model id is "FileUpload" reports NetResponse.SUCCESS without posting
    // anything.
    if (TextUtils.equals(dataModelStore.doGetDataModelId(), "FileUpload")) {
      notifySuccess(NetResponse.SUCCESS);
      return;
    }
    RemoteResourceProtocol.upBehaviorData(userId, serverId,
        JSON.parseObject(jsonBody), new Consumer<NetResponse>() {
          @Override
          public void accept(NetResponse response) {
            if (response instanceof UpBehaviorDataResponse) {
              UpBehaviorDataResponse upBehaviorDataResponse = (UpBehaviorDataResponse) response;
              // Only when the server answers noNeedUpdate is its returned data cached locally
              // against this record.
              if (upBehaviorDataResponse.noNeedUpdate()) {
                try {
                  /// 将返回的数据作为缓存数据保存到本地
                  new AppDB(userId, DBController.getInstance().getAppDatabase(userId)).saveDataModelStore(upBehaviorDataResponse.getData(), dataModelStore);
                } catch (Exception e){
                  LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET", BpUploadResTask.class.getSimpleName(), e);
                  // The table check only adds a warning to the log; it does not change the outcome
                  // reported below.
                  if (e instanceof SQLException){//导致SQLException 的原因之一：表不存在，这里验证下是不是这种原因
                    try {
                      AppDB localDb = new AppDB(userId, DBController.getInstance().getAppDatabase(userId));
                      if (!localDb.tableExists(dataModelStore.getAppId(), dataModelStore.doGetDataModelId())){
                        LogUtil.warnTagged("BLUEPRINT_NET", "本地缓存失败：表不存在");
                      }
                    }catch (Exception throwable){
                      ExceptionHandler.getInstance().handle(throwable);
                    }

                  }
                }
              }

            }
            // The outcome depends only on the server response, so a failure to cache locally never
            // turns a success into a failure.
            if (response.isSuccess()) {
              notifySuccess(response);
            } else {
              finishTask(response);
            }
          }
        });
  }

  private void uploadFile(final String relativePath) {
    LogUtil.info("BLUEPRINT", "开始上传文件：" + relativePath);
    String localPath = resourcePaths.get(relativePath);
    // A local copy is used so that the "defaultUser" fallback leaves the field unchanged.
    String userId = this.userId;
    if (TextUtils.isEmpty(this.userId)){
      userId = "defaultUser";
    }
    // Every file shares the one stateListener, so all uploads count down the same pendingResources
    // set.
    FileDownUploader.getInstance().uploadFile(
        userId, serverId,
        localPath, relativePath, null, stateListener);
  }

  private void uploadAllResources() {
    if (resourcePaths.isEmpty()) {
      uploadBehaviorData();
    } else {
      // The set is refilled before any upload starts, so a callback arriving while later files are
      // still being started cannot find it empty.
      pendingResources.clear();
      pendingResources.addAll(resourcePaths.keySet());
      for (String relativePath : resourcePaths.keySet()) {
        uploadFile(relativePath);
      }
    }
  }

  /**
   * 文件上传过程对状态的回调的监听
   */
  private StateListener stateListener = new StateListener() {
    // Holds only the most recent error message, so with several failed files only the last one is
    // reported.
    String errorMsg;
    // This flag never resets, so one cancelled or failed file fails the whole task even if the
    // others succeed.
    boolean failed;
    @Override
    public void onSuccess(String resourceId) {
      progressMap.put(resourceId, -1);
      onFinished(resourceId);
      LogUtil.info("BLUEPRINT", "上传文件成功：" + resourceId);
    }

    // A cancelled upload counts as failed.
    @Override
    public void onCancel(String resourceId) {
      failed = true;
      LogUtil.info("BLUEPRINT", "上传文件失败：" + resourceId);
      onFinished(resourceId);
    }

    @Override
    public void onError(String resourceId, Exception exception) {
      // Cancellations leave this unset, so a run whose only failures are cancellations reports -10
      // with a null message.
      errorMsg = exception.getMessage();
      failed = true;
      LogUtil.info("BLUEPRINT", "上传文件失败：" + resourceId);
      onFinished(resourceId);
    }

    @Override
    public void onDownloadStart(String resourceId, String url) {
      onSuccess(resourceId);
    }

    @Override
    public void onPaused(String resourceId) {

    }

    @Override
    public void onResourceReady(String resourceId, ResourceInfo resourceInfo) {
      onSuccess(resourceId);
    }

    // Unregisters this resource and stops while any file is still pending. For example, if a
    // succeeds and b then fails with "timeout", this call gives finishTask(new NetResponse(-10,
    // "timeout")).
    private void onFinished(String resourceId) {
      pendingResources.remove(resourceId);
      FileDownUploader.getInstance().removeStateListener(resourceId, stateListener);
      if (!pendingResources.isEmpty()) return;
      if (failed) {
        finishTask(new NetResponse(-10, errorMsg));
      } else {
        uploadBehaviorData();
      }
    }
  };


}
