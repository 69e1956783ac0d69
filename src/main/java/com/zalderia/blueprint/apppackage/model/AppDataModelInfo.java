/*
 * Model of an app's dataModel.json: a version number and a list of models, each with ids, names, a
 * type code, sync and cache settings, and a list of typed properties. Decoding works top-down: the
 * outer object reads the version and hands each element of "models" as text to a new ModelInfo,
 * which in turn decodes its "properties" into ModelProperty objects. ModelInfo and ModelProperty
 * define value equality, so two models can be compared field by field, properties included.
 */
package com.zalderia.blueprint.apppackage.model;

import com.zalderia.blueprint.util.IJsonEncode;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件数据库信息
 */
@WithoutProguard
public class AppDataModelInfo implements IJsonEncode<AppDataModelInfo> {

    /**
     * Codes for ModelProperty.type. optInt gives 0 for a missing or non-numeric "type", which
     * matches none of 1 to 7.
     */
    public static final int MODEL_PROPERTY_TYPE_STRING = 1;
    public static final int MODEL_PROPERTY_TYPE_LONG = 2;
    public static final int MODEL_PROPERTY_TYPE_DOUBLE = 3;
    public static final int MODEL_PROPERTY_TYPE_BOOLEAN = 4;
    public static final int MODEL_PROPERTY_TYPE_DATE = 5;
    public static final int MODEL_PROPERTY_TYPE_ARRAY = 6;
    public static final int MODEL_PROPERTY_TYPE_MAP = 7;

    /**
     * Codes for ModelInfo.type; a missing type decodes as 0, outside this set.
     */
    public static final int MODEL_TYPE_DYNAMIC = 1;
    public static final int MODEL_TYPE_STATIC = 2;
    public static final int MODEL_TYPE_NO_TABLE = 3;

    private int version;
    private List<ModelInfo> models;

    @Override
    public void jsonDecode(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        // A missing version decodes as 0.
        this.version = jsonObject.optInt("version");
        JSONArray modelsArray = jsonObject.optJSONArray("models");
        // If "models" is absent the field is left unchanged, null on a fresh instance, rather than
        // cleared or set to an empty list.
        if (modelsArray != null) {
            models = new ArrayList<ModelInfo>(modelsArray.length());
            for (int index = 0; index < modelsArray.length(); index++) {
                // Each element is serialized back to text because ModelInfo.jsonDecode takes a
                // String; the list keeps the array order.
                JSONObject modelJsonObject = modelsArray.optJSONObject(index);
                ModelInfo modelInfo = new ModelInfo();
                modelInfo.jsonDecode(modelJsonObject.toString());
                models.add(modelInfo);
            }
        }
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 获取应用中所有数据集
     *
     * @return
     */
    public List<ModelInfo> getModels() {
        return models;
    }

    public void setModels(List<ModelInfo> models) {
        this.models = models;
    }

    @Override
    public String toString() {
        return "AppDataModelInfo{" +
                "version=" + version +
                ", models=" + models +
                '}';
    }

    /**
     * Static nested class, so it can be created without an enclosing AppDataModelInfo, unlike the
     * inner classes in AppCustomConfig.
     */
    @WithoutProguard
    public static class ModelInfo implements IJsonEncode<ModelInfo> {
        /**
         * 数据集ID
         */
        private String modelId;

        /**
         * 数据集父ID
         */
        private String parentModelId;

        /**
         * 数据集名字
         */
        private String modelName;

        /**
         * 数据集描述
         */
        private String modelDescription;

        /**
         * 数据集类型
         */
        private int type;

        /**
         * 是否支持下拉（默认false）
         */
        private boolean downSync;

        /**
         * 缓存数
         */
        private int cacheNumber;

        /**
         * 属性
         */
        private List<ModelProperty> properties;

        @Override
        public void jsonDecode(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // Missing string keys decode to "" through optString, so these fields are never null
            // after decoding; the setters can still store null.
            this.modelId = jsonObject.optString("modelId");
            this.parentModelId = jsonObject.optString("parentModelId");
            this.modelName = jsonObject.optString("modelName");
            this.modelDescription = jsonObject.optString("modelDescription");
            this.type = jsonObject.optInt("type");
            // downSync defaults to false and cacheNumber to 0 when their keys are absent.
            this.downSync = jsonObject.optBoolean("downSync");
            this.cacheNumber = jsonObject.optInt("cacheNumber");

            JSONArray propertyArray = jsonObject.optJSONArray("properties");
            // As with "models", an absent "properties" key leaves the list null on a fresh
            // instance.
            if (propertyArray != null) {
                this.properties = new ArrayList<ModelProperty>(propertyArray.length());
                for (int index = 0; index < propertyArray.length(); index++) {
                    JSONObject propertyObject = propertyArray.optJSONObject(index);
                    ModelProperty property = new ModelProperty();
                    property.jsonDecode(propertyObject.toString());
                    this.properties.add(property);
                }
            }
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public String getParentModelId() {
            return parentModelId;
        }

        public void setParentModelId(String parentModelId) {
            this.parentModelId = parentModelId;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelDescription() {
            return modelDescription;
        }

        public void setModelDescription(String modelDescription) {
            this.modelDescription = modelDescription;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isDownSync() {
            return downSync;
        }

        public void setDownSync(boolean downSync) {
            this.downSync = downSync;
        }

        public int getCacheNumber() {
            return cacheNumber;
        }

        public void setCacheNumber(int cacheNumber) {
            this.cacheNumber = cacheNumber;
        }

        public List<ModelProperty> getProperties() {
            return properties;
        }

        public void setProperties(List<ModelProperty> properties) {
            this.properties = properties;
        }

        @Override
        public String toString() {
            return "ModelInfo{" +
                    "modelId='" + modelId + '\'' +
                    ", parentModelId='" + parentModelId + '\'' +
                    ", modelName='" + modelName + '\'' +
                    ", modelDescription='" + modelDescription + '\'' +
                    ", type=" + type +
                    ", downSync=" + downSync +
                    ", properties=" + properties +
                    ", cacheNumber=" + cacheNumber +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is used rather than instanceof, so an instance of a subclass is never equal
            // to a plain ModelInfo.
            if (o == null || getClass() != o.getClass()) return false;

            ModelInfo modelInfo = (ModelInfo) o;

            if (type != modelInfo.type) return false;
            if (downSync != modelInfo.downSync) return false;
            // Null-safe comparison: two nulls are equal, but null and "" are not, so a decoded
            // model (fields "") and a hand-built one with unset fields (null) differ.
            if (modelId != null ? !modelId.equals(modelInfo.modelId) : modelInfo.modelId != null)
                return false;
            if (parentModelId != null ? !parentModelId.equals(modelInfo.parentModelId) : modelInfo.parentModelId != null)
                return false;
            if (modelName != null ? !modelName.equals(modelInfo.modelName) : modelInfo.modelName != null)
                return false;
            if (modelDescription != null ? !modelDescription.equals(modelInfo.modelDescription) : modelInfo.modelDescription != null)
                return false;
            if (cacheNumber != modelInfo.cacheNumber)
                return false;
            // List.equals compares element by element in order, so the same properties listed in
            // another order make the models unequal; it relies on ModelProperty.equals.
            return properties != null ? properties.equals(modelInfo.properties) : modelInfo.properties == null;

        }

        @Override
        public int hashCode() {
            // Combines exactly the fields that equals compares, with the usual multiplier 31, so
            // equal models get equal hashes; a null field counts as 0 and downSync as 1 or 0.
            int result = modelId != null ? modelId.hashCode() : 0;
            result = 31 * result + (parentModelId != null ? parentModelId.hashCode() : 0);
            result = 31 * result + (modelName != null ? modelName.hashCode() : 0);
            result = 31 * result + (modelDescription != null ? modelDescription.hashCode() : 0);
            result = 31 * result + type;
            result = 31 * result + (downSync ? 1 : 0);
            result = 31 * result + cacheNumber;
            result = 31 * result + (properties != null ? properties.hashCode() : 0);
            return result;
        }
    }

    /**
     * 属性信息
     */
    @WithoutProguard
    public static class ModelProperty implements IJsonEncode<ModelProperty> {

        /**
         * 属性名
         */
        private String name;

        /**
         * 属性类型
         */
        private int type;

        @Override
        public void jsonDecode(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            // Missing keys give "" and 0.
            this.name = jsonObject.optString("name");
            this.type = jsonObject.optInt("type");
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "ModelProperty{" +
                    "name='" + name + '\'' +
                    ", type=" + type +
                    '}';
        }
        public ModelProperty() {
        }

        public ModelProperty(String name, int type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ModelProperty that = (ModelProperty) o;

            if (type != that.type) return false;
            // The double negation reads as: the names are equal or both null; the result is true
            // only if the type already matched above.
            return !(name != null ? !name.equals(that.name) : that.name != null);

        }

        @Override
        public int hashCode() {
            // For example name "a" (hash 97) with type 1 gives 31 * 97 + 1 = 3008; a null name
            // adds 0.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + type;
            return result;
        }
    }

    public AppDataModelInfo() {
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public AppDataModelInfo(int version, List<ModelInfo> models) {
        this.version = version;
        this.models = models;
    }
}
