/*
 * Turns BpUser objects into org.json objects. toJson starts from the user's own JSON form and adds
 * id, name and photo keys, and usersToJson applies it across a list.
 */
package com.zalderia.blueprint.capture.driver;

import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConvertUtil {

    public static JSONObject toJson(BpUser user) {
        if (user == null) {
            return null;
        }
        // A null user or a null toJsonObject result both give null.
        JSONObject result = user.toJsonObject();
        if (result == null) {
            return null;
        }

        try {
            // userUniId and userId carry the same getUserId value; putOpt leaves a key out when
            // the value is null.
            result.putOpt("userUniId", user.getUserId());
            result.putOpt("userId", user.getUserId());
            result.putOpt("userName", user.getName());
            if (user.getHeaderUrl() != null) {
                // The photo key is added only when a header URL exists, stored as its string form.
                result.putOpt("userPhoto", user.getHeaderUrl().toString());
            }
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handleException(e);
        }

        return result;
    }

    /**
     * One JSON object per user, in list order; a null list gives an empty array.
     */
    public static JSONArray usersToJson(List<BpUser> users) {
        JSONArray result = new JSONArray();
        if (users != null) {
            for (BpUser user : users) {
                result.put(toJson(user));
            }
        }
        return result;
    }

}
