/*
 * Base for one step run by BackgroundTask. It carries the task records and credentials given to
 * init, a retry count and a finished flag. It reports its outcome as an android.os.Message sent
 * through the inherited notifyMessage. Subclasses give a task type, do their work, and end with
 * onSuccess2 or onFailure. Both methods put the responses list in msg.obj and the status in arg1,
 * which is what BackgroundTask's listeners read.
 */
package com.zalderia.blueprint.background;

import android.os.Message;

import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.database.TaskInfo;
import com.zalderia.blueprint.util.RateTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBackgroundTask extends RateTask {
    public TaskInfo taskInfo;
    public ChildTaskInfo childTaskInfo;
    public String accountId;
    public String sessionToken;
    public boolean finished;
    public int retryCount;

    /**
     * 所有请求的应答结果
     */
    public List<Response> responses = new ArrayList<>();

    /**
     * 获取任务类型
     */
    public abstract int getTaskType();

    /**
     * 重试次数加1
     */
    public void incrementRetryCount() {
        // The count lives on the instance, so it only grows when the same object is run again;
        // BackgroundTask keeps its steps in slot arrays for that reason.
        this.retryCount = this.retryCount + 1;
    }

    /**
     * 任务执行失败
     */
    public void onFailure(int status, String message) {
        // finished is reset so that a reused instance that fails on a retry no longer counts as
        // done. The message text goes in the data bundle under the key "desc".
        finished = false;
        Message msg = new Message();
        msg.arg1 = status;
        msg.getData().putString("desc", message);
        msg.obj = responses;
        notifyMessage(msg);
    }

    /**
     * 任务成功执行完成
     */
    public void onSuccess2() {
        finished = true;
        Message msg = new Message();
        // Status 0 is the success value that BackgroundTask's listeners test for.
        msg.arg1 = 0;
        msg.obj = responses;
        notifyMessage(msg);
    }

    /**
     * 获得重试次数
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    public void init(TaskInfo taskInfo, ChildTaskInfo childTaskInfo, String domain, String sessionToken) {
        this.taskInfo = taskInfo;
        this.childTaskInfo = childTaskInfo;
        // The domain argument (the user id) is kept in accountId.
        this.accountId = domain;
        this.sessionToken = sessionToken;
    }

    /**
     * 是否已经执行完成
     *
     * @return true为执行完毕，否则false
     */
    public boolean isFinished() {
        return this.finished;
    }


    /**
     * Marks the step finished and reports status 0 without doing any work of its own.
     */
    public void skip() {
        onSuccess2();
    }
}
