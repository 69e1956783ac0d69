/*
 * All four values come in through the constructor and there are only getters, so a result cannot
 * be changed after it is built. responses is the very list passed in and may be null if the caller
 * gave null.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

/**
 * Result of a finished background task, handed to the caller of the task; code 0 means success.
 */
@WithoutProguard
public class TaskResult {
    private String taskId;
    private int code;
    private String desc;
    private List<Response> responses;

    public TaskResult(String taskId, int code, String desc, List<Response> responses) {
        this.taskId = taskId;
        this.code = code;
        this.desc = desc;
        this.responses = responses;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<Response> getResponses() {
        return responses;
    }
}
