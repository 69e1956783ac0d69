/*
 * Drives one stored TaskInfo through its child tasks on a background thread. Each child step is an
 * AbsBackgroundTask made by BackgroundTaskController, and steps are chained through listener
 * callbacks rather than a loop. The execute pass walks the child list, then runRollback walks the
 * same list, then proceedOrFail checks both slot arrays. It then either walks the finished-child
 * list with runResume or ends in failure. A failed execute, rollback or resume step is retried on
 * the same slot object. Once retries run out or the deadline passes, runCompensate walks the
 * rollback child list and proceedOrFail decides; finishTask deletes the task and reports a
 * TaskResult.
 */
package com.zalderia.blueprint.background;

import android.os.Message;

import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.database.TaskInfo;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.RateTask;
import com.zalderia.blueprint.util.RateTaskListener;
import com.zalderia.blueprint.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据任务信息的状态调度对应的子任务执行
 */
public class BackgroundTask  extends RateTask {
    /**
     * Gets one Response per execute, rollback and resume callback, each wrapping the step's status
     * and its own response list; finishTask sends this list inside the TaskResult.
     */
    public List<Response> responses = new ArrayList<>();
    /**
     * Responses from compensation steps are kept apart here and are not put into the TaskResult.
     */
    public List<Response> compensateResponses = new ArrayList<>();
    /**
     * When false, shouldRetry refuses every retry, so the first failed step goes straight to
     * compensation or failure.
     */
    public boolean retryable;
    public BackgroundTaskController controller;
    public TaskInfo taskInfo;
    /**
     * The slot arrays are indexed like the child list, and a slot keeps its step object across
     * retries so that its retry count keeps growing. resumeTasks is sized from the finished-child
     * list instead.
     */
    public AbsBackgroundTask[] executeTasks;
    public AbsBackgroundTask[] rollbackTasks;
    public AbsBackgroundTask[] resumeTasks;
    public String domain;
    public String token;
    public BackgroundTask(TaskInfo task, String domain, String token, boolean retryable) {
        this.taskInfo = task;
        this.domain = domain;
        this.token = token;
        this.retryable = retryable;
        // The controller is looked up once by domain and token; it persists child state and
        // deletes the task.
        this.controller = BackgroundTaskController.getController(domain, token);
    }

    public static BackgroundTask create(TaskInfo task, String domain, String token, boolean retryable) {
        BackgroundTask m = new BackgroundTask(task, domain, token, retryable);
        return m;
    }

    /**
     * 启动前行补偿
     */
    public final void advanceCompensate(List<ChildTaskInfo> tasks, final int index) {
        // Runs after a compensation step reports, whatever its status: the child is marked
        // finished and persisted, then the next entry runs, or proceedOrFail decides after the
        // last. Example: with three entries, index 2 is the last, since 2 >= 3 - 1.
        ChildTaskInfo task = tasks.get(index);
        task.setFinish(true);
        controller.updateChildTask(task);
        if (index >= tasks.size() - 1) {
            proceedOrFail();
        } else {
            runCompensate(tasks, index + 1);
        }
    }

    /**
     * 任务是否超时, 如果配置为0，则永不超时
     */
    public final boolean isOvertime() {
        // Overtime is in seconds and createTime is in milliseconds. Example: a createTime of
        // 1000000 with an overtime of 60 gives a deadline of 1060000 ms, and any later clock
        // reading is overtime. An overtime of 0 or less is never overtime.
        long overtime = taskInfo.getOvertime();
        return overtime > 0 && (taskInfo.getCreateTime() + overtime * 1000) < System.currentTimeMillis();
    }

    /**
     * 是否需要重试
     */
    public final boolean shouldRetry(AbsBackgroundTask asyncTask) {
        if (!retryable) { //不支持重试时
            return false;
        }
        // With a deadline, retries go on while it is still ahead, which is the opposite test of
        // isOvertime; at exactly the deadline both return false. Without a deadline, counts 0 to 4
        // allow one more try, so a step runs at most six times.
        long overtime = taskInfo.getOvertime();
        if (overtime > 0) { //任务配置有过期时间，根据是否超时来判断
            return (taskInfo.getCreateTime() + overtime * 1000) > System.currentTimeMillis();
        } else {
            return asyncTask.getRetryCount() < 5;
        }

    }

    /**
     * 执行补偿任务
     */
    public final void runCompensate(final List<ChildTaskInfo> tasks, final int index) {
        // An index outside the list, including any index into an empty list, hands control to
        // proceedOrFail. That method decides from the execute and rollback slots only, so
        // compensation results do not change the outcome.
        if (index < 0 || index >= tasks.size()) {
            proceedOrFail();
        } else {
            ChildTaskInfo task = tasks.get(index);
            // Entries already marked finished are passed over.
            if (task.isFinish()) {
                runCompensate(tasks, index + 1);
            } else {
                // Unlike the other passes, a fresh step object is made each time, since there is
                // no slot array here to reuse.
                AbsBackgroundTask asyncTask = BackgroundTaskController.createTask(task.getType(), taskInfo, task, domain, token);
                if (asyncTask == null) {
                    // If the controller gives no step for this type, the pass stops and
                    // proceedOrFail decides.
                    proceedOrFail();
                    return;
                }
                asyncTask.setListener(new RateTaskListener() {
                    @Override
                    public void onMessage(String userId, Message message) {
                        // arg1 is never read here, so a failed compensation entry is still marked
                        // finished and the pass moves on.
                        List<Response> responses = (List)message.obj;
                        compensateResponses.addAll(responses);

                        advanceCompensate(tasks, index);
                    }

                    @Override
                    public void onProgress(String userId, int progress) {
                    }
                });

                asyncTask.run();
            }
        }
    }

    public final void startAsync() {
        // run() reaches startExecution only through ThreadUtil.execute.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                startExecution();
            }
        });
    }

    public final void startExecution() {
        // A null or already finished TaskInfo, or one with no children, returns without calling
        // finishTask, so no result message is sent.
        if (taskInfo == null || taskInfo.isFinish()) {
            return;
        }
        try {
            List<ChildTaskInfo> childTasks = taskInfo.getChildTaskInfoList();
            if (CollectionUtil.isEmpty(childTasks)) {
                return;
            }
            int size = childTasks.size();
            // Slot arrays are made fresh on each start, dropping any steps kept from an earlier
            // call. Resume slots match the finished-child list because runResume walks that list.
            executeTasks = new AbsBackgroundTask[size];
            rollbackTasks = new AbsBackgroundTask[size];
            resumeTasks = new AbsBackgroundTask[taskInfo.getFinishChildTaskInfoList().size()];
            runExecute(childTasks, 0);
        } catch (Exception e) {
            // Exceptions raised on this call path go to ExceptionHandler instead of ending in
            // finishTask.
            ExceptionHandler.getInstance().handle(e);
        }

    }

    /**
     * 启动任务
     */
    @Override
    public void run() {
        // This uses startAsync; calling startExecution directly runs the chain on the current
        // thread.
        startAsync();
    }

    /**
     * 如果所有任务都执行完成，则执行后续任务，否则以失败结束任务
     */
    public final void proceedOrFail() {
        // Success needs every execute slot and every rollback slot to hold a finished step. A slot
        // left null, for a child that was null or already finished and so got no step, counts as
        // not finished. Example: two children whose execute steps skipped and whose rollback steps
        // succeeded give success and start the resume pass.
        boolean success = true;
        for (AbsBackgroundTask executeTask : executeTasks) {
            if (executeTask == null || !executeTask.isFinished()) {
                success = false;
                break;
            }
        }
        if (success) {
            for (AbsBackgroundTask asyncTask : rollbackTasks) {
                if ((asyncTask == null) || !asyncTask.isFinished()) {
                    success = false;
                    break;
                }
            }
        }

        if (success) {
            runResume(taskInfo.getFinishChildTaskInfoList(), 0);
        } else {
            finishTask(success);
        }

    }

    /**
     * 完成任务并通知调用方
     */
    public final void finishTask(boolean success) {
        // Status 0 means success and -1 means failure. The stored task is deleted before the
        // result is sent, on both outcomes.
        int status = success ? 0 : -1;
        controller.deleteTask(taskInfo);
        //组装返回结果
        TaskResult result = new TaskResult(taskInfo.getTaskId(), status, "", responses);
        // msg.arg1 repeats the status and msg.obj holds the TaskResult, which carries responses
        // with an empty description but not compensateResponses.
        Message msg = new Message();
        msg.arg1 = status;
        msg.obj = result;

        notifyMessage(msg);
    }

    /**
     * 执行后续任务
     */
    public final void runResume(final List<ChildTaskInfo> tasks, final int index) {
        // 后续健壮性
        if (index >= tasks.size()) {
            // Running past the last entry, including on an empty list, counts as success.
            finishTask(true);
            return;
        }
        // 忽略处理后续
        final ChildTaskInfo task = tasks.get(index);
        // A null or finished resume entry is passed over and the next entry runs.
        if (task == null || task.isFinish()) {
            runResume(tasks, index + 1);
            return;
        }
        // 处理后续任务
        final AbsBackgroundTask asyncTask = resumeTasks[index] == null ?
                BackgroundTaskController.createTask(task.getType(), taskInfo, task, domain, token) : resumeTasks[index];
        // A slot already filled is reused so its retry count carries over; if the controller gives
        // no step, the task fails at once.
        if (asyncTask == null) {
            finishTask(false);
            return;
        }
        asyncTask.setListener(new RateTaskListener() {
            @Override
            public void onMessage(String userId, Message message) {
                List<Response> responses2 = (List)message.obj;
                // Each callback, retries included, adds one Response that wraps the step's status
                // and its response list.
                Response resp = new Response(message.arg1, "");
                resp.setDetails(responses2);
                responses.add(resp);

                if (message.arg1 == 0) {
                    advanceForward(tasks, index);
                } else {
                    // A retry sleeps one second on the thread running this callback, then reruns
                    // the same index, which picks up the stored slot object.
                    if (shouldRetry(asyncTask)) {
                        asyncTask.incrementRetryCount();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                        runResume(tasks, index);
                    } else {
                        // Once retries run out the resume pass fails outright; unlike execute and
                        // rollback, no compensation runs here.
                        finishTask(false);
                    }
                }
            }

            @Override
            public void onProgress(String userId, int progress) {
            }
        });
        // The step is stored before it runs so that a retry from the callback finds the same
        // object.
        resumeTasks[index] = asyncTask;
        asyncTask.run();
    }

    /**
     * 执行回滚任务
     */
    public final void runRollback(final List<ChildTaskInfo> tasks, final int index) {
        // Reaching the end of the child list hands control to proceedOrFail.
        if (index >= tasks.size()) {
            proceedOrFail();
        } else {
            final ChildTaskInfo task = tasks.get(index);
            // Children already marked finished get no rollback step, so their slot stays null.
            if (task.isFinish()) {
                runRollback(tasks, index + 1);
            } else if (!task.isFinish()) {
                final AbsBackgroundTask asyncTask = (rollbackTasks[index] == null) ?
                        BackgroundTaskController.createTask(task.getType(), taskInfo, task, domain, token) : rollbackTasks[index];

                if (asyncTask == null) {
                    // If no step exists for this type, proceedOrFail decides at once.
                    proceedOrFail();
                    return;
                }
                asyncTask.setListener(new RateTaskListener() {
                    @Override
                    public void onMessage(String userId, Message message) {
                        List<Response> responses2 = (List)message.obj;
                        Response resp = new Response(message.arg1, "");
                        resp.setDetails(responses2);
                        responses.add(resp);

                        if (message.arg1 == 0) {
                            // On success, onRollbackStep marks the child finished and moves on.
                            onRollbackStep(tasks, index);
                        } else {
                            if (shouldRetry(asyncTask)) {
                                asyncTask.incrementRetryCount();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    ExceptionHandler.getInstance().handle(e);
                                }
                                runRollback(tasks, index);
                            } else {
                                // Once retries run out, the rollback child list is compensated if
                                // it has entries; otherwise proceedOrFail decides directly.
                                List<ChildTaskInfo> compensateTasks = taskInfo.getRollbackChildTaskInfoList();
                                if (CollectionUtil.isEmpty(compensateTasks)) {
                                    proceedOrFail();
                                } else {
                                    runCompensate(compensateTasks, 0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgress(String userId, int progress) {
                    }
                });
                // The step is stored before it runs so a retry reuses it and keeps its count.
                rollbackTasks[index] = asyncTask;
                asyncTask.run();
            }
        }
    }

    /**
     * 执行任务
     */
    public final void runExecute(final List<ChildTaskInfo> tasks, final int index) {
        // Past the last index, the same child list moves on to the rollback pass.
        if (index >= tasks.size()) {
            runRollback(tasks, 0);
        } else if (isOvertime()) {
            // The deadline is checked before each entry. Once it has passed, the rest of the
            // execute pass and the whole rollback pass are left out and compensation starts.
            runCompensate(taskInfo.getRollbackChildTaskInfoList(), 0);
        } else {
            final ChildTaskInfo task = tasks.get(index);
            // Only an entry that is present and not yet finished gets a step.
            if (task != null && !task.isFinish()) {
                final AbsBackgroundTask asyncTask = (executeTasks[index] == null) ?
                        BackgroundTaskController.createTask(task.getType(), taskInfo, task, domain, token) : executeTasks[index];
                if (asyncTask == null) {
                    proceedOrFail();
                    return;
                }
                asyncTask.setListener(new RateTaskListener() {
                    @Override
                    public void onMessage(String userId, Message message) {
                        List<Response> responses2 = (List)message.obj;
                        Response resp = new Response(message.arg1, "");
                        resp.setDetails(responses2);
                        responses.add(resp);
                        if (message.arg1 == 0) {
                            // advanceRetry leaves the child unfinished, so the rollback pass still
                            // visits it.
                            advanceRetry(tasks, index);
                        } else {
                            if (shouldRetry(asyncTask)) {
                                asyncTask.incrementRetryCount();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    ExceptionHandler.getInstance().handle(e);
                                }
                                runExecute(tasks, index);
                            } else {
                                List<ChildTaskInfo> compensateTasks = taskInfo.getRollbackChildTaskInfoList();
                                if (CollectionUtil.isEmpty(compensateTasks)) {
                                    proceedOrFail();
                                } else {
                                    runCompensate(compensateTasks, 0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgress(String userId, int progress) {
                    }
                });
                // The step is stored first so the callback uses this object. skip() then reports
                // success through onSuccess2 without running the step, so this listener sees
                // status 0.
                executeTasks[index] = asyncTask;
                //任务被跳过执行
                asyncTask.skip();
            }
        }
    }

    /**
     * 执行回滚中的推进
     */
    public final void onRollbackStep(List<ChildTaskInfo> tasks, int index) {
        // The child is marked finished and persisted before any further decision, so later passes
        // skip it.
        ChildTaskInfo task = tasks.get(index);
        task.setFinish(true);
        controller.updateChildTask(task);
        // Progress is a whole percent of rollback entries done. Example: index 0 of 3 gives 100 *
        // 1 / 3 = 33, and the last index gives 100.
        notifyProgress(100 * (index + 1) / tasks.size());
        //任务过期，启动补偿
        if (isOvertime()) {
            List<ChildTaskInfo> compensateTasks = taskInfo.getRollbackChildTaskInfoList();
            if (CollectionUtil.isEmpty(compensateTasks)) {
                proceedOrFail();
            } else {
                runCompensate(compensateTasks, 0);
            }
        } else if (index >= tasks.size() - 1) {
            // After the last entry proceedOrFail checks the slots; otherwise the next entry is
            // rolled back.
            proceedOrFail();
        } else {
            runRollback(tasks, index + 1);
        }
    }
    /**
     * 执行前进
     */
    public final void advanceForward(List<ChildTaskInfo> tasks, int index) {
        // Marks the resume child finished and persists it; after the last entry the task succeeds,
        // otherwise the next resume entry runs.
        ChildTaskInfo task = tasks.get(index);
        task.setFinish(true);
        controller.updateChildTask(task);
        if (index >= tasks.size() - 1) {
            finishTask(true);
        } else {
            runResume(tasks, index + 1);
        }
    }

    public final void advanceRetry(List<ChildTaskInfo> tasks, int index) {
        // The deadline is checked after each execute step, and the chain goes to compensation once
        // it has passed. After the last execute entry, the rollback pass starts at index 0 of the
        // same list.
        if (isOvertime()) {
            List<ChildTaskInfo> compensateTasks = taskInfo.getRollbackChildTaskInfoList();
            if (CollectionUtil.isEmpty(compensateTasks)) {
                proceedOrFail();
            } else {
                runCompensate(compensateTasks, 0);
            }
        } else if (index >= tasks.size() - 1) {
            runRollback(tasks, 0);
        } else {
            runExecute(tasks, index + 1);
        }
    }
}
