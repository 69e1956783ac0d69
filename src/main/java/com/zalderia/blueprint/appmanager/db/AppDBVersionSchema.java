/*
 * Maps AppDBVersion objects to and from database rows with the columns appId, version and models,
 * storing the models list as JSON text.
 */
package com.zalderia.blueprint.appmanager.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.apppackage.model.AppDBVersion;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.util.IDatabaseDAO;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.HashMap;
import java.util.Map;

public class AppDBVersionSchema {
    public static class Schema {
        /**
         * Maps each column name to its position: appId 0, version 1, models 2. fromCursor uses
         * these positions directly, so the cursor must return its columns in this order.
         */
        public static final Map<String, Integer> indexes = new HashMap<>();
        public static final String[] columns =
                new String[]{"appId", "version", "models"};

        static {
            for (int i = 0; i < Schema.columns.length; i++)
                indexes.put(Schema.columns[i], i);
        }
    }

    @WithoutProguard
    public static final IDatabaseDAO.IEasyDBIO<AppDBVersion> EasyIO = new IDatabaseDAO.IEasyDBIO<AppDBVersion>() {

        @Override
        public void fromCursor(Cursor cursor, AppDBVersion object) {
            // A null target is skipped without reading the cursor.
            if (object == null) {
                return;
            }
            // The object's name is kept in the appId column.
            object.setName(cursor.getString(Schema.indexes.get("appId")));
            object.setVersion(cursor.getInt(Schema.indexes.get("version")));
            // The models column holds a JSON array, parsed into ModelInfo items.
            object.setModels(JsonUtil.parseArray(cursor.getString(Schema.indexes.get("models")),
                    AppDataModelInfo.ModelInfo.class));
        }

        @Override
        public void toContentValues(ContentValues values, AppDBVersion object) {
            // A null object leaves the values untouched.
            if (object == null) {
                return;
            }
            values.put("appId", object.getName());
            values.put("version", object.getVersion());
            values.put("models", JsonUtil.toJsonString(object.getModels()));
        }

    };

}
