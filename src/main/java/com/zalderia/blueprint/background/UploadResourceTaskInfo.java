/*
 * A ChildTaskInfo that adds the NativeFile resources to upload. The list is kept by reference, not
 * copied, and stays null until setResources is called.
 */
package com.zalderia.blueprint.background;

import com.zalderia.blueprint.base.NativeFile;
import com.zalderia.blueprint.database.ChildTaskInfo;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.List;

@WithoutProguard
public class UploadResourceTaskInfo extends ChildTaskInfo {

    private List<NativeFile> resources;

    public List<NativeFile> getResources() {
        return resources;
    }

    public void setResources(List<NativeFile> resources) {
        this.resources = resources;
    }
}
