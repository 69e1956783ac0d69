/*
 * Keeps one controller per app and account pair, turns a task JSON into a stored TaskInfo with
 * three ordered lists of child tasks, and runs stored tasks through BackgroundTask. A static
 * registry maps each task type number to a prototype AbsBackgroundTask, filled once in the static
 * block, and createTask makes a fresh instance of that prototype's class by reflection.
 * startTaskFromJson saves first and then calls runTask, while restartPendingTasks reloads
 * unfinished rows from the app database and reruns those not marked immediate. runningTaskIds is
 * shared by these paths, so restartPendingTasks does not start a task that is already running.
 */
package com.zalderia.blueprint.background;

import android.os.Message;

import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.database.ChildTaskInfoDB;
import com.zalderia.blueprint.database.TaskInfo;
import com.zalderia.blueprint.database.TaskInfoDB;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RateTaskListener;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.inter.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundTaskController {
	/**
	 * Only touched inside the synchronized getController in this class, keyed by appId + "*" +
	 * accountId.
	 */
	public static final Map<String, BackgroundTaskController> controllers = new HashMap<String, BackgroundTaskController>();
	/**
	 * One prototype per task type, filled in the static block; a later registration for the same
	 * type replaces the earlier one.
	 */
	public static final Map<Integer, AbsBackgroundTask> tasksByType = new HashMap<Integer, AbsBackgroundTask>();
	public String appId;
	public String accountId;
	/**
	 * Ids that runTask has started and whose listener has not yet reported; a synchronized set
	 * because restartPendingTasks adds to it from the ThreadUtil worker while finishing listeners
	 * remove from it.
	 */
	public Set<String> runningTaskIds = Collections.synchronizedSet(new HashSet<String>());

	static {
		// 注册后台任务
		BackgroundTaskController.registerTask(new SendMessageBackgroundTask());
		BackgroundTaskController.registerTask(new PushNotificationBackgroundTask());
		BackgroundTaskController.registerTask(new ResourceBackgroundTask());
		BackgroundTaskController.registerTask(new BehaviorBackgroundTask());
		BackgroundTaskController.registerTask(new NativeScriptBackgroundTask());
	}

	public BackgroundTaskController(String appId, String accountId) {
		this.appId = appId;
		this.accountId = accountId;
	}

	/**
	 * Returns the cached controller for the pair and creates it on first use; for example appId
	 * "a1" and accountId "u9" give the key "a1*u9", so later calls get the same instance and the
	 * same runningTaskIds.
	 */
	public static synchronized BackgroundTaskController getController(String appId, String accountId) {
		String key = appId + "*" + accountId;
		BackgroundTaskController controller = controllers.get(key);
		if (controller == null) {
			controller = new BackgroundTaskController(appId, accountId);
			controllers.put(key, controller);
		}
		return controller;
	}

	/**
	 * 创建任务
	 */
	public static AbsBackgroundTask createTask(int type, TaskInfo taskInfo, ChildTaskInfo childTaskInfo, String sessionToken, String accountId) {
		try {
			// Returns null when no prototype is registered for the type or reflection fails;
			// otherwise each call builds a new instance of the prototype's class, which needs an
			// accessible no-argument constructor, and init binds it to the given task, child task,
			// session token and account.
			AbsBackgroundTask proto = tasksByType.get(type);
			if (proto != null) {
				AbsBackgroundTask task = proto.getClass().newInstance();
				task.init(taskInfo, childTaskInfo, sessionToken, accountId);
				return task;
			}

		} catch (IllegalAccessException ex) {
			ExceptionHandler.getInstance().handle(ex);
		} catch (InstantiationException e) {
			ExceptionHandler.getInstance().handle(e);
		}
		return null;
	}

	/**
	 * 注册任务
	 */
	public static void registerTask(AbsBackgroundTask task) {
		// The key comes from the prototype's own getTaskType, so each subclass decides its number,
		// for example 1 for resources, 2 for behaviors, 4 for push notifications and 5 for native
		// scripts.
		tasksByType.put(task.getTaskType(), task);
	}

	/**=================================================后台任务的基本操作==============================================*/

	/**
	 * 删除一个后台任务及其子任务
	 */
	public void deleteTask(TaskInfo taskInfo) {
		// Removes the task row and the child rows with the same task id; nothing happens when the
		// app database is unavailable.
		ISQLiteDatabase2 db = getDatabase();
		if (db != null) {
			new TaskInfoDB(db).deleteByTaskId(taskInfo.getTaskId());
			new ChildTaskInfoDB(db).deleteByTaskId(taskInfo.getTaskId());
		}
	}

	/**
	 * 获取数据库控制类
	 */
	public final ISQLiteDatabase2 getDatabase() {
		return DBController.getInstance().getAppDatabase(appId);
	}

	/**
	 * 解析一个后台任务,对子任务进行分类,并把任务写入数据库
	 */
	public final TaskInfo saveTaskFromJson(JSONObject taskJson, String appId) {
		if (taskJson == null) {
			return null;
		}
		// The task id comes from the JSON, and every child below copies it, so the rows stay
		// linked by that id.
		TaskInfo taskInfo = JsonUtil.toBean(taskJson, TaskInfo.class);
		taskInfo.setAppId(appId);
		// One timestamp is shared by the task and all of its children.
		long now = System.currentTimeMillis();
		taskInfo.setCreateTime(now);

		// 子任务
		List<ChildTaskInfo> children = new ArrayList<ChildTaskInfo>();
		taskInfo.setChildTaskInfoList(children);
		JSONArray tasks = taskJson.optJSONArray("tasks");
		if (tasks != null && tasks.length() > 0) {
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject js = tasks.optJSONObject(i);
				ChildTaskInfo t = JsonUtil.toBean(js, ChildTaskInfo.class);
				// The whole child JSON is kept as data, which each AbsBackgroundTask subclass
				// parses again in its own run.
				t.setData(JsonUtil.toJsonString(js));
				t.setAppId(taskInfo.getAppId());
				// orderNo is 1-based within each list: the third entry of "tasks" gets orderNo 3,
				// and the first entry of "rollbacks" starts again at 1.
				t.setOrderNo(i + 1);
				// taskClass separates the three lists in the child table: 0 for "tasks", 1 for
				// "rollbacks" and 2 for "finishTasks"; loadChildTasks reads them back by this
				// value.
				t.setTaskClass(0);
				t.setTaskId(taskInfo.getTaskId());
				t.setCreateTime(now);
				children.add(t);
			}
		}

		// 回滚子任务
		List<ChildTaskInfo> rollbacks = new ArrayList<ChildTaskInfo>();
		taskInfo.setRollbackChildTaskInfoList(rollbacks);
		tasks = taskJson.optJSONArray("rollbacks");
		if (tasks != null && tasks.length() > 0) {
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject js = tasks.optJSONObject(i);
				ChildTaskInfo t = JsonUtil.toBean(js, ChildTaskInfo.class);
				t.setData(JsonUtil.toJsonString(js));
				t.setAppId(taskInfo.getAppId());
				t.setOrderNo(i + 1);
				t.setTaskClass(1);
				t.setTaskId(taskInfo.getTaskId());
				t.setCreateTime(now);
				rollbacks.add(t);
			}
		}

		// 任务结束的子任务
		List<ChildTaskInfo> finishTasks = new ArrayList<ChildTaskInfo>();
		taskInfo.setFinishChildTaskInfoList(finishTasks);
		tasks = taskJson.optJSONArray("finishTasks");
		if (tasks != null && tasks.length() > 0) {
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject js = tasks.optJSONObject(i);
				ChildTaskInfo t = JsonUtil.toBean(js, ChildTaskInfo.class);
				t.setData(JsonUtil.toJsonString(js));
				t.setAppId(taskInfo.getAppId());
				t.setOrderNo(i + 1);
				t.setTaskClass(2);
				t.setTaskId(taskInfo.getTaskId());
				t.setCreateTime(now);
				finishTasks.add(t);
			}
		}

		// 持久化后台任务,要在一个事务里执行
		ISQLiteDatabase2 db = getDatabase();
		// Without a database the parsed TaskInfo is still returned, but nothing is stored.
		if (db != null) {
			TaskInfoDB taskDb = new TaskInfoDB(db);
			ChildTaskInfoDB childTaskDb = new ChildTaskInfoDB(db);
			// All rows go in one transaction; if any save throws, setTransactionSuccessful is
			// skipped, null is returned, and endTransaction closes the transaction without marking
			// it successful.
			db.beginTransaction();
			try {
				taskDb.save(taskInfo);
				for (ChildTaskInfo t : children) {
					childTaskDb.save(t);
				}
				for (ChildTaskInfo t : rollbacks) {
					childTaskDb.save(t);
				}
				for (ChildTaskInfo t : finishTasks) {
					childTaskDb.save(t);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				taskInfo = null;
				ExceptionHandler.getInstance().handle(e);
			}
			db.endTransaction();
		}
		return taskInfo;
	}

	/**
	 * 加载子任务
	 */
	public final List<ChildTaskInfo> loadChildTasks(String taskId, int taskClass) {
		ISQLiteDatabase2 db = getDatabase();
		if (db != null) {
			ChildTaskInfoDB childTaskDb = new ChildTaskInfoDB(db);
			return childTaskDb.getChildTasks(taskId, taskClass);
		}
		return null;
	}

	/**
	 * 加载未完成的任务
	 */
	public final List<TaskInfo> loadTaskInfos() {
		ISQLiteDatabase2 db = getDatabase();
		if (db != null) {
			TaskInfoDB taskDb = new TaskInfoDB(db);
			// Only normal (0) and rollback (1) children are attached here; runTask loads the
			// finish list (2) when it is empty.
			List<TaskInfo> tasks = taskDb.listUnfinished();
			for (TaskInfo task : tasks) {
				task.setChildTaskInfoList(loadChildTasks(task.getTaskId(), 0));
				task.setRollbackChildTaskInfoList(loadChildTasks(task.getTaskId(), 1));
			}
			return tasks;
		}
		// Returns null rather than an empty list when the app database is missing;
		// restartPendingTasks checks for this.
		return null;
	}

	/**
	 * 更新子任务
	 */
	public void updateChildTask(ChildTaskInfo childTask) {
		ISQLiteDatabase2 db = getDatabase();
		if (db != null) {
			ChildTaskInfoDB childTaskDb = new ChildTaskInfoDB(db);
			childTaskDb.update(childTask);
		}
	}

	/**================================================后台任务的核心实现==============================================*/

	/**
	 * 子线程启动所有未完成、非立即执行且未在运行的任务
	 */
	public void restartPendingTasks(final boolean autoSync) {
		ThreadUtil.execute(new Runnable(){
			@Override
			public void run() {
				List<TaskInfo> taskInfos = BackgroundTaskController.this.loadTaskInfos();
				if (taskInfos == null) {
					return;
				}
				for (TaskInfo taskInfo : taskInfos) {
					// Immediate tasks are left out, and add returns false for an id already in
					// runningTaskIds, so a task that is still running is not started twice.
					if (!taskInfo.isImmediately() && BackgroundTaskController.this.runningTaskIds.add(taskInfo.getTaskId())) {
						BackgroundTaskController.this.runTask(taskInfo, autoSync, null);
					}
				}
			}
		});
	}

	/**
	 * 启动任务,并接受任务完成之后的回调
	 */
	public void startTaskFromJson(JSONObject jsonTask, String accountId, Callback callback) {
		TaskInfo taskInfo = saveTaskFromJson(jsonTask, accountId);
		if (taskInfo != null) {
			// Immediate tasks report to the callback only when they finish; other tasks report
			// success at once with null and then run with no callback. A failed save reports
			// onError(null).
			if (taskInfo.isImmediately()) {
				runTask(taskInfo, true, callback);
			}else {
				// 先回调
				if (callback != null) {
					callback.onSuccess(null);
				}

				// 再去执行
				runTask(taskInfo, true, null);
			}
		} else {
			if (callback != null) {
				callback.onError(null);
			}
		}
	}

	/**
	 * 真正去启动任务
	 */
	public final void runTask(final TaskInfo taskInfo, boolean autoSync,final Callback callback) {
		LogUtil.debugTagged("BLUEPRINT", "BackgroundTaskController:start:"+ taskInfo.getTaskId());
		// Added here as well, so tasks started through startTaskFromJson are tracked too.
		runningTaskIds.add(taskInfo.getTaskId());
		// Lists that are empty or missing are reloaded from the database by taskClass, so a
		// TaskInfo from loadTaskInfos gets its finish children before it runs.
		if(CollectionUtil.isEmpty(taskInfo.getChildTaskInfoList())){
			taskInfo.setChildTaskInfoList(loadChildTasks(taskInfo.getTaskId(), 0));
		}
		if(CollectionUtil.isEmpty(taskInfo.getRollbackChildTaskInfoList())){
			taskInfo.setRollbackChildTaskInfoList(loadChildTasks(taskInfo.getTaskId(), 1));
		}
		if(CollectionUtil.isEmpty(taskInfo.getFinishChildTaskInfoList())){
			taskInfo.setFinishChildTaskInfoList(loadChildTasks(taskInfo.getTaskId(), 2));
		}
		BackgroundTask task = BackgroundTask.create(taskInfo, appId, accountId, autoSync);
		task.setListener(new RateTaskListener(){
			@Override
			public void onMessage(String token, Message msg) {
				LogUtil.debugTagged("BLUEPRINT", "BackgroundTaskController:finish:"+ taskInfo.getTaskId());
				// The id leaves runningTaskIds on every finish message, whether it succeeded or
				// not, so restartPendingTasks can pick the task up again if its row is still
				// listed as unfinished.
				runningTaskIds.remove(taskInfo.getTaskId());
				TaskResult result = (TaskResult)msg.obj;
				if (callback != null) {
					// Only code 0 counts as success and passes the TaskResult on; any other code
					// gives onError(null) without the result.
					if (result.getCode() == 0) {
						callback.onSuccess(result);
					} else {
						callback.onError(null);
					}
				}
			}

			@Override
			public void onProgress(String token, int progress) {
			}
		});
		task.run();
	}
}
