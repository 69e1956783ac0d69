/*
 * Initialises ContextUtil with an application-level context and then LogUtil with the log file
 * name and directory. A null context is rejected, and an Activity is replaced by its application
 * context before it is stored.
 */
package com.zalderia.blueprint.util;

import android.app.Activity;
import android.content.Context;

import com.zalderia.blueprint.util.exception.InvalidArgumentException;

import java.io.File;

public class UtilInstance {

	public static void init(Context ctx, String logFileName, File logDir){
		if (ctx == null){
			throw new InvalidArgumentException("context could not be null!");
		}
		// init the context here.
		if(ctx instanceof Activity){
			ctx = ctx.getApplicationContext();
		}
		ContextUtil.init(ctx);
		LogUtil.init(logFileName, logDir);
	}
}
