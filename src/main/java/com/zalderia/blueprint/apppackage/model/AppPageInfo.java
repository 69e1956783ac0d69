/*
 * Describes a page to open: id, url, an int type, a list of data strings, an action type and an
 * attached JSON object. fromJsonString builds one from JSON text and returns null on any failure,
 * and getActionType treats an empty action type as NewPage. The class is Serializable, but
 * dataObject is transient and so does not survive serialization.
 */
package com.zalderia.blueprint.apppackage.model;

import android.text.TextUtils;

import com.zalderia.blueprint.util.WithoutProguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@WithoutProguard
public class AppPageInfo implements Serializable {

    public static final String ACTION_TYPE_NEW_PAGE = "NewPage";
    public static final String ACTION_TYPE_NEW_DIALOG = "NewDialog";

    private String id;

    private String url;

    private int type;

    private List<String> data;

    /**
     * NewDialog或者NewPage，为空时作为NewPage处理
     */
    private String actionType;

    /**
     * 数据存放对象
     */
    private transient JSONObject dataObject;

    public String getActionType() {
        // The default is written back into the field, so the getter changes state: after the first
        // call actionType is NewPage even if it was null or "".
        if (TextUtils.isEmpty(actionType)) {
            actionType = ACTION_TYPE_NEW_PAGE;
        }
        return actionType;
    }

    public List<String> getData() {
        return data;
    }

    public JSONObject getDataObject() {
        return dataObject;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setDataObject(JSONObject dataObject) {
        this.dataObject = dataObject;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public static AppPageInfo fromJsonString(String jsonString) {
        try {
            // Any exception, such as malformed JSON, is caught and turned into a null return.
            JSONObject jsonObject = new JSONObject(jsonString);
            AppPageInfo appPageInfo = new AppPageInfo();
            // id is not read from the JSON and stays null.
            appPageInfo.url = jsonObject.optString("url");
            appPageInfo.type = jsonObject.optInt("type");
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // An absent "data" key leaves the list null; otherwise the entries keep their array
            // order.
            if (dataArray != null) {
                appPageInfo.data = new ArrayList<String>(dataArray.length());
                for (int index = 0; index < dataArray.length(); index++) {
                    appPageInfo.data.add(dataArray.optString(index));
                }
            }
            // A missing actionType becomes "", which getActionType then maps to NewPage.
            appPageInfo.actionType = jsonObject.optString("actionType");
            // dataObject is null when the key is absent or its value is not an object.
            appPageInfo.dataObject = jsonObject.optJSONObject("dataObject");
            return appPageInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
