/*
 * Runs app-supplied JavaScript functions through Rhino for one user, app and server, keeping one
 * cached controller per combination. runTriggerCommand loads the script file a trigger command
 * names and passes it to runCommand, which runs it on a new single-thread executor and waits up to
 * ten seconds. evaluateAndCall builds a fresh global scope on each call, exposes a JsNativeContext
 * as BluePrintAndroid and BluePrint.NativeService, evaluates the script and calls the named
 * function with the JSON arguments. When the wait times out, markCommandDone sets status 1 on the
 * matching command in the app's stored script status list and saves the list.
 */
package com.zalderia.blueprint.nativescript;

import android.text.TextUtils;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.AppFileUtil;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JsController {
    public String userId;
    public String appId;
    public String server;
    /**
     * Filled only by getInstance, which is synchronized, so each key maps to exactly one
     * controller.
     */
    public static final Map<String, JsController> controllers = new HashMap<String, JsController>();

    public JsController(String userId, String server, String appId) {
        this.userId = userId;
        this.server = server;
        this.appId = appId;
    }

    public static void runInContext(JsController jsController, String scripts, String functionName, JSONObject args) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        jsController.evaluateAndCall(scripts, functionName, args);
    }

    public static synchronized JsController getInstance(String userId, String server, String appId) {
        // For userId "u1", appId "a" and server "s" the key is "u1@a*s".
        String key = userId + "@" + appId + "*" + server;
        JsController jsController = controllers.get(key);
        if (jsController == null) {
            jsController = new JsController(userId, server, appId);
            controllers.put(key, jsController);
        }
        return jsController;
    }

    public void runCommand(final ScriptTriggerCommand command, final String script, final String function, final JSONObject args) {
        // Each call gets its own executor, so the script runs on a new thread, and the Context
        // entered there is bound to that thread.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        Future f = exec.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JsController.runInContext(JsController.this, script, function, args);
                } catch (Throwable throwable) {
                    LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "runCommand", throwable);
                } finally {
                    // Runs on the worker thread, so it releases the Context that evaluateAndCall
                    // entered on this same thread, even when the script throws.
                    org.mozilla.javascript.Context.exit();
                }
            }
        });

        try {
            // Besides this wait, JsContextFactory throws an Error once ten seconds have passed
            // since the top-level call. Script errors are caught inside run, so only the timeout
            // marks the command done.
            f.get(10, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "thread over time", e);
            markCommandDone(command);
        } catch (InterruptedException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "InterruptedException", e);
        } catch (ExecutionException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "ExecutionException", e);
        } finally {
            // cancel(true) interrupts the worker if it is still running, and shutdown lets the
            // executor's thread end once the task stops.
            f.cancel(true);
            exec.shutdown();
        }
    }


    public final void evaluateAndCall(String scripts, String functionName, JSONObject args) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // Rhino allows initGlobal only once, so the check keeps later calls from failing.
        // Context.enter then takes contexts from JsContextFactory.
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(new JsContextFactory());
        }
        Context cx = Context.enter();

        cx.setLanguageVersion(200);
        // Level -1 is interpreted mode, in which the observer set up by JsContextFactory can stop
        // a long script.
        cx.setOptimizationLevel(-1);
        Scriptable global = cx.initStandardObjects();
        ScriptableObject.defineClass(global, JsNativeContext.class);
        // The three strings become the native object's constructor arguments, and setContext hands
        // it the active Context.
        org.mozilla.javascript.Scriptable javaApp = cx.newObject(global, "JsNativeContext", new Object[]{userId, appId, server});
        ((JsNativeContext) javaApp).setContext(cx);
        global.put("BluePrintAndroid", global, javaApp);
        cx.evaluateString(global, "var BluePrint = {'NativeService': BluePrintAndroid};\n", null, 1, null);
        cx.evaluateString(global, scripts, null, 1, null);
        // The JSON arguments are converted to one native object and passed as the function's
        // single argument.
        ScriptableObject.callMethod(cx, global, functionName, new Object[]{RhinoUtil.toNativeObject(args)});
    }

    public Object runTriggerCommand(ScriptTriggerCommand command) {
        if (command == null || TextUtils.isEmpty(command.getFunction())) {
            return null;
        }
        AppID appID = AppID.fromStringAndServer(appId, server);
        AppInfo appInfo = AppUtil.getAppInfo(userId, appID.getAppIdWithDomainServer());
        String execType = command.getExecType();
        if (TextUtils.isEmpty(execType)) {
            execType = "js";
        }
        // A jsFile of "click" with an empty execType gives "click.js".
        String clickScriptFile = command.getJsFile() + "." + execType;
        String script = AppFileUtil.getNativeScript(userId, appId, appInfo.getVersion(), clickScriptFile);
        // If no script is found, nothing runs and the command is not marked done.
        if (script != null) {
            JSONObject jsonArgs = JsonUtil.toJsonObjectFrom(command.getArgs());
            runCommand(command, script, command.getFunction(), jsonArgs);
        }
        return null;
    }

    public final void markCommandDone(ScriptTriggerCommand command) {
        if (command == null) {
            return;
        }
        AppID appID = AppID.fromStringAndServer(appId, server);
        AppInfo appInfo = AppUtil.getAppInfo(userId, appID.getAppIdWithDomainServer());
        List<ScriptTriggerCommand> commands = JsonUtil.parseArray(appInfo.getNativeScriptStatus(), ScriptTriggerCommand.class);
        // An empty stored list becomes just this command with status 1. Otherwise only the first
        // entry whose function, jsFile and execType all match is updated. If no entry matches, the
        // command is not added.
        if (CollectionUtil.isEmpty(commands)) {
            commands = new ArrayList<ScriptTriggerCommand>();
            command.setStatus(1);
            commands.add(command);
        } else {
            for (ScriptTriggerCommand t : commands) {
                if (TextUtils.equals(command.getFunction(), t.getFunction()) && TextUtils.equals(command.getJsFile(), t.getJsFile()) && TextUtils.equals(command.getExecType(), t.getExecType())) {
                    t.setStatus(1);
                    break;
                }
            }
        }
        AppUtil.updateAppValue(userId, appID.getAppIdWithDomainServer(), JsonUtil.toJsonString(commands));
    }

}
