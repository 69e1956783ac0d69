/*
 * Bean for one script trigger, with a plain getter and setter per field and no checks, so any
 * field may be null until set.
 */
package com.zalderia.blueprint.nativescript;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.Map;

/**
 * A native-script trigger: the function to call in the app's script file jsFile.execType, the
 * arguments to pass, and whether it has run (status 1 = done).
 */
@WithoutProguard
public class ScriptTriggerCommand {
    private String function;
    private String jsFile;
    private String execType;
    /**
     * getArgs returns this same map, not a copy, so a change made through it is seen by every
     * holder of the command.
     */
    private Map<String, Object> args;
    /**
     * Starts at 0, so a new command counts as not yet run until setStatus(1).
     */
    private int status;

    public String getFunction() {
        return function;
    }

    public String getJsFile() {
        return jsFile;
    }

    public String getExecType() {
        return execType;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public int getStatus() {
        return status;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setJsFile(String jsFile) {
        this.jsFile = jsFile;
    }

    public void setExecType(String execType) {
        this.execType = execType;
    }

    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
