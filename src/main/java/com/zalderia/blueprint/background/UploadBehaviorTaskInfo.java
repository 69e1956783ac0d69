/*
 * Extends the child-task record with a list of behavior objects and a notCache flag, stored and
 * returned as given by plain accessors; notCache stays false until it is set.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

@WithoutProguard
public class UploadBehaviorTaskInfo extends ChildTaskInfo {

    private List<Object> behaviors;
    
    private boolean notCache;

    public List<Object> getBehaviors() {
        return behaviors;
    }

    public boolean isNotCache() {
        return notCache;
    }

    public void setBehaviors(List<Object> behaviors) {
        this.behaviors = behaviors;
    }

    public void setNotCache(boolean notCache) {
        this.notCache = notCache;
    }

}
