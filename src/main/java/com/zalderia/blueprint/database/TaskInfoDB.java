/*
 * Saves, lists and deletes TaskInfo rows in the _TaskInfo table through an ISQLiteDatabase2
 * handle. TaskInfo.EasyIO builds the insert values and TaskInfo.EasyIOArray turns a query cursor
 * into a list.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.CloseUtil;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class TaskInfoDB {
	public ISQLiteDatabase2 database;

	public TaskInfoDB(ISQLiteDatabase2 db) {
		this.database = db;
	}

	public void deleteByTaskId(String taskId) {
		// Deletes every row carrying this taskId, duplicates included; there is no try, so
		// failures reach the caller.
		this.database.delete("_TaskInfo", "taskId=?", new String[] { taskId });
	}

	public boolean save(TaskInfo taskInfo) {
		// null is the only input that returns false; otherwise it returns true once insert has
		// been called.
		if (taskInfo == null)
			return false;

		ContentValues cv = new ContentValues();
		TaskInfo.EasyIO.toContentValues(cv, taskInfo);
		database.insert("_TaskInfo", null, cv, 5);
		return true;
	}

	public List<TaskInfo> listUnfinished() {
		Cursor cursor = null;
		try {
			String selection = "isFinish =?";
			String[] selectionArgs = new String[] { "0" };
			// isFinish is stored as 0 or 1, so "0" picks unfinished tasks, returned in ascending
			// pid order.
			cursor = database.query("_TaskInfo", null, selection, selectionArgs, null, null, "pid ASC ");
			return TaskInfo.EasyIOArray.parseList(cursor, TaskInfo.class);
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		} finally {
			CloseUtil.close(cursor);
		}
		
		// Reached only when the query or parsing threw; callers then get an empty list instead of
		// the error.
		return new ArrayList<TaskInfo>();
	}
}
