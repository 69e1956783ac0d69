/*
 * Stores a user's unique id under the key userUniId in the SDK config settings, through a
 * singleton created on the first getInstance call.
 */
package com.norvaza.kuaixiao;

import com.zalderia.blueprint.storage.DBController;

public class KXSettingDB {
    public static class ClassHolder {
        public static KXSettingDB instance = new KXSettingDB();
    }


    public static KXSettingDB getInstance() {
        return ClassHolder.
                instance;
    }

    public void saveUserUniId(String userUniId) {
        DBController.getInstance().getConfigSettings().setValue("userUniId", userUniId);
    }
}
