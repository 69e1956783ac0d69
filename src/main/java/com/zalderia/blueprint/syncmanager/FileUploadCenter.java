/*
 * Runs upload tasks one guid at a time on a single shared executor. A guid is skipped if it is
 * already queued or has already finished successfully. taskMap and completedGuids change only
 * while holding the instance lock.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.util.ThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 文件上传的中心，文件上传是全局的，不分用户的
 */
public class FileUploadCenter {

  /**
   * 上传文件的任务集合，以任务guid为键
   */
  private Map<String, BpUploadResTask> taskMap = new HashMap<>();

  /**
   * 任务执行器
   */
  private Executor executor = ThreadUtil.createExecutor("bp-fileUploader");

  /**
   * 已完成的任务id
   */
  private Set<String> completedGuids = new HashSet<>();

  public static FileUploadCenter getInstance(){
    return  INSTANCE;
  }

  /**
   * Created when the class loads, so every caller shares one center.
   */
  private static final FileUploadCenter INSTANCE = new FileUploadCenter();

  /**
   * 添加任务
   * @param task 上传任务
   */
  public void submitUpload(String serverId, String guid, final BpUploadResTask task){
    synchronized (this){
      // A second submit for the same guid returns without running anything.
      if (taskMap.containsKey(guid) || completedGuids.contains(guid)) return;
      taskMap.put(guid, task);
    }
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } finally {
          synchronized (FileUploadCenter.this){
            // Checked right after run returns, so the guid is recorded only if success had already
            // been reported by then.
            if (task.isFinished()) {
              completedGuids.add(task.getGuid());
            }
            // Removing the entry lets a guid that did not finish be submitted again.
            taskMap.remove(task.getGuid());
          }
        }
      }
    });
  }

}
