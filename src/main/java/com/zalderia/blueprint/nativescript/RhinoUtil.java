/*
 * Converts SQLite cursor rows and org.json values into Rhino NativeObject and NativeArray values,
 * recursing through nested arrays and objects so scripts get plain JavaScript data.
 */
package com.zalderia.blueprint.nativescript;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class RhinoUtil {
	
	/**
	 * Reads only the current row, so the caller must have moved the cursor first; each column
	 * becomes a property named after the column.
	 */
	public static NativeObject rowToNativeObject(Cursor cursor) {
		NativeObject obj = new NativeObject();
		for (int i = 0, col = cursor.getColumnCount(); i < col; i++) {
			Object val = null;
			switch (cursor.getType(i)) {
			// Integers come back as Long and floats as Double, whatever the declared column type.
			case Cursor.FIELD_TYPE_INTEGER:
				val = cursor.getLong(i);
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				val = cursor.getDouble(i);
				break;
			case Cursor.FIELD_TYPE_STRING:
				val = cursor.getString(i);
				break;
			case Cursor.FIELD_TYPE_BLOB:
				// Blob bytes are decoded with the platform default charset, so binary data reaches
				// the script as a possibly lossy string.
				val = new String(cursor.getBlob(i));
				break;
			case Cursor.FIELD_TYPE_NULL:
				val = null;
				break;
			}
			NativeObject.putProperty(obj, cursor.getColumnName(i), val);
		}
		return obj;
	}
	/**
	 * Returns null for a null array. JSON null entries become null, nested arrays and objects are
	 * converted recursively, and any type not listed is turned into its toString text.
	 */
	public static NativeArray toNativeArray(final JSONArray jsonArr) {
		NativeArray ret = null;
		if (jsonArr != null) {
			int length = jsonArr.length();
			List<Object> list = new ArrayList<Object>();
			Object obj;
			for (int i = 0; i < length; i++) {
				if (jsonArr.isNull(i)) {
					obj = null;
					list.add(obj);
				} else {
					obj = jsonArr.opt(i);
					if (obj instanceof JSONArray) {
						list.add(toNativeArray((JSONArray) obj));
					} else if (obj instanceof JSONObject) {
						list.add(toNativeObject((JSONObject) obj));
					} else if (obj instanceof Boolean) {
						list.add((Boolean) (obj));
					} else if (obj instanceof Number) {
						list.add((Number) (obj));
					} else if (obj instanceof String) {
						list.add((String) (obj));
					} else if (obj instanceof Character) {
						char[] cha = {(Character) obj};
						list.add(new String(cha));
					} else {
						list.add(obj.toString());
					}
				}
			}
			ret = new NativeArray(list.toArray());
		}
		return ret;
	}
	
	/**
	 * Returns null for a null object, and copies every key in the order the key iterator gives.
	 * JSON null becomes a null property and nested values follow the same rules as toNativeArray.
	 */
	public static NativeObject toNativeObject(final JSONObject jsonObj) {
		NativeObject ret = null;
		if (jsonObj != null) {
			ret = new NativeObject();
			Iterator<String> itor = jsonObj.keys();
			String key;
			Object obj;
			while (itor.hasNext()) {
				key = itor.next();
				if (jsonObj.isNull(key)) {
					NativeObject.putProperty(ret, key, null);
				} else {
					obj = jsonObj.opt(key);
					if (obj instanceof JSONArray) {
						NativeObject.putProperty(ret, key, toNativeArray((JSONArray) obj));
					} else if (obj instanceof JSONObject) {
						NativeObject.putProperty(ret, key, toNativeObject((JSONObject) obj));
					} else if (obj instanceof Boolean) {
						NativeObject.putProperty(ret, key, (Boolean) obj);
					} else if (obj instanceof Number) {
						NativeObject.putProperty(ret, key, (Number) obj);
					} else if (obj instanceof String) {
						NativeObject.putProperty(ret, key, (String) obj);
					} else if (obj instanceof Character) {
						char[] cha = {(Character) obj};
						NativeObject.putProperty(ret, key, new String(cha));
					} else {
						NativeObject.putProperty(ret, key, obj.toString());
					}
				}
			}
		}
		return ret;
	}
}
