/*
 * Plain holder that pairs a name and an int version with a list of AppDataModelInfo.ModelInfo; the
 * fields are public, also exposed through getters and setters, and never validated.
 */
package com.zalderia.blueprint.apppackage.model;

import java.util.List;

public class AppDBVersion {
    public String name;
    public int version;
    public List<AppDataModelInfo.ModelInfo> models;

    public AppDBVersion() {
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public AppDBVersion(String name, int version, List<AppDataModelInfo.ModelInfo> models) {
        this.name = name;
        this.version = version;
        this.models = models;
    }

    public String getName() {
        return name;
    }

    public List<AppDataModelInfo.ModelInfo> getModels() {
        return models;
    }

    public int getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModels(List<AppDataModelInfo.ModelInfo> models) {
        this.models = models;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
