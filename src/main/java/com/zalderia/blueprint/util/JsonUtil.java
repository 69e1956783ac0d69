/*
 * Plugs Android's org.json types, Bundle and Rhino strings into fastjson, and wraps common parse
 * and convert calls so that failures go to ExceptionHandler instead of being thrown. The static
 * block registers the Android* handlers in fastjson's global configs when the class loads, so
 * these types serialise as maps, lists or text only once JsonUtil has been loaded. The serializers
 * turn their input into a plain Map or List and delegate to MapSerializer or ListSerializer. The
 * deserializers read the value as a string and hand it to the org.json constructor. The helpers
 * differ in what they return on empty or bad input: null, an empty collection or an empty
 * JSONObject.
 */
package com.zalderia.blueprint.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ListSerializer;
import com.alibaba.fastjson.serializer.MapSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ConsString;

public final class JsonUtil {
    public interface IToJsonObject {
        JSONObject toJsonObject();
    }

    /**
     * Written as the map built by toMap, so keys whose value is null are left out of the output.
     */
    public static class AndroidBundleSerializer implements ObjectSerializer {

        public MapSerializer mapSerializer = new MapSerializer();

        /**
         * The constructor is private, so instances come only from within JsonUtil, as in the
         * static block.
         */
        private AndroidBundleSerializer() {
            super();
        }

        public Map<String, Object> toMap(Bundle bundle) {
            if (bundle == null) {
                return null;
            }

            Map<String, Object> resultMap = new HashMap<String, Object>();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                // JSONObject.NULL is dropped along with null, so such keys vanish instead of
                // appearing as JSON null.
                if (value != null && value != JSONObject.NULL) {
                    resultMap.put(key, value);
                }
            }
            return resultMap;
        }

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
            if (object == null) {
                serializer.out.writeNull();
                return;
            }
            Map<String, Object> map = toMap((Bundle) object);
            // The anonymous subclass keeps the generic type Map<String, Object> so MapSerializer
            // receives the full type.
            TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
            };
            mapSerializer.write(serializer, map, fieldName, typeReference.getType());
        }
    }

    public static class AndroidJsonArrayDeserializer implements ObjectDeserializer {

        private AndroidJsonArrayDeserializer() {
            super();
        }

        @Override
        public JSONArray deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            String json = parser.parseObject(String.class);
            // An empty value gives null. Text that org.json rejects becomes an
            // IllegalStateException, which aborts the whole fastjson parse.
            if (android.text.TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                return new JSONArray(json);
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }

    }

    public static class AndroidJsonArraySerializer implements ObjectSerializer {

        public ListSerializer listSerializer = new ListSerializer();

        private AndroidJsonArraySerializer() {
            super();
        }

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
            if (object == null) {
                serializer.out.writeNull();
                return;
            }
            JSONArray array = (JSONArray) object;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                Object obj = array.opt(i);
                // Null and JSONObject.NULL entries are dropped, so later entries shift: [1,null,2]
                // is written as [1,2].
                if (obj != null && obj != JSONObject.NULL) {
                    list.add(obj);
                }
            }
            TypeReference<ArrayList<Object>> typeReference = new TypeReference<ArrayList<Object>>() {
            };
            listSerializer.write(serializer, list, fieldName, typeReference.getType());
        }
    }

    public static class AndroidJsonObjectDeserializer implements ObjectDeserializer {

        private AndroidJsonObjectDeserializer() {
            super();
        }

        @Override
        public JSONObject deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            String json = parser.parseObject(String.class);
            if (android.text.TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                return new JSONObject(json);
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }

    }

    public static class AndroidJsonObjectSerializer implements ObjectSerializer {
        public MapSerializer mapSerializer = new MapSerializer();

        private AndroidJsonObjectSerializer() {
            super();
        }

        /**
         * Uses the same null filtering as the Bundle form, and gives null, not an empty map, for
         * null input.
         */
        public Map<String, Object> toMap(JSONObject json) {
            if (json == null) {
                return null;
            }
            Map<String, Object> resultMap = new HashMap<String, Object>();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = json.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    resultMap.put(key, value);
                }
            }
            return resultMap;
        }

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
            if (object == null) {
                serializer.out.writeNull();
                return;
            }
            Map<String, Object> map = toMap((JSONObject) object);
            TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
            };
            mapSerializer.write(serializer, map, fieldName, typeReference.getType());
        }

    }

    /**
     * The registration is global for fastjson in the process and replaces any earlier serializer
     * for clazz, including those set in the static block.
     */
    public static void registerSerializer(Class<?> clazz, ObjectSerializer serializer) {
        SerializeConfig.getGlobalInstance().put(clazz, serializer);
    }

    /**
     * Only strings, numbers and booleans come back as text, so 42 gives "42" and true gives
     * "true". Objects, arrays, a missing key and JSON null all give defaultValue.
     */
    public static String optString(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }

        Object obj = json.opt(key);
        if (obj == null || JSONObject.NULL == obj) {
            return defaultValue;
        }

        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return obj.toString();
        }

        return defaultValue;
    }

    /**
     * Malformed text is reported and yields a new empty JSONObject instead of null.
     */
    public static JSONObject createJsonObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return new JSONObject();
    }

    /**
     * Empty input and a failed parse both give an immutable empty list, so the caller cannot tell
     * the two apart.
     */
    public static <T> List<T> parseArray(String jsonString, Class<T> clazz) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return JSON.parseArray(jsonString, clazz);
            } catch (Exception ex) {
                ExceptionHandler.getInstance().handle(ex);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Elements are returned raw, so JSON null appears as JSONObject.NULL and nested values stay
     * org.json objects.
     */
    public static final List toList(JSONArray json) {
        if (json == null) {
            return null;
        }
        try {
            List result = new ArrayList();
            for (int i = 0; i < json.length(); i++) {
                Object obj = json.get(i);
                result.add(obj);
            }
            return result;
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return null;
    }

    /**
     * Unlike createJsonObject, a failure gives null and is only logged as a warning, not passed to
     * ExceptionHandler.
     */
    public static JSONObject parseJsonObjectSilently(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			LogUtil.warnTagged("BLUEPRINT", "parseJsonObjectSliently error!");
		}

		return jsonObject;
	}

	/**
	 * A top-level array or scalar fails the Map cast inside the try. Like malformed text, it
	 * yields a new empty HashMap.
	 */
	public static <K, V> Map<K, V> parseMap(String jsonString) {
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				return (Map<K, V>) JSON.parse(jsonString);
			} catch (Exception ex) {
				ExceptionHandler.getInstance().handle(ex);
			}
		}
		return new HashMap<K, V>();
	}

    /**
     * Keeps JSONObject.NULL values as they are, unlike the serializer's toMap, and gives an empty
     * map, not null, for null input.
     */
    public static final Map<String, Object> toMap(JSONObject json) {
        if (json == null) {
            return new HashMap<String, Object>();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.opt(key);
            result.put(key, value);
        }
        return result;
    }

    /**
     * The TypeReference carries the generic target type. Empty input or any failure gives null.
     */
    public static final <T> T parseObjectByReference(String jsonString, TypeReference<T> reference) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return JSON.parseObject(jsonString, reference);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
        return null;
    }

    /**
     * Types that implement IJsonEncode are built with a public no-argument constructor and decode
     * the text themselves, while other types go to fastjson. Any failure, such as a missing
     * constructor, is reported and gives null.
     */
    public static <T> T parseBean(String jsonString, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

		try {
			if (IJsonEncode.class.isAssignableFrom(clazz)) {
				Constructor<T> constructor = clazz.getConstructor();
				T instance = constructor.newInstance();
				((IJsonEncode) instance).jsonDecode(jsonString);
				return instance;
			} else {
				return JSON.parseObject(jsonString, clazz);
			}
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
		return null;
	}

    /**
     * Converts by way of JSON text, so the object is serialised and then parsed again into clazz.
     */
    public static <T> T toBean(JSONObject jsonObject, Class<T> clazz) {
        if (jsonObject == null) {
            return null;
        }
        try {
            String jsonString = jsonObject.toString();
            return JSON.parseObject(jsonString, clazz);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
        return null;
    }

    /**
     * org.json's putOpt leaves json unchanged when the key or value is null. A non-finite number
     * raises JSONException, which is reported here.
     */
    public static final void putOptValue(JSONObject json, String key, Object obj) {
        if (json == null) {
            return;
        }
        try {
            json.putOpt(key, obj);
        } catch (JSONException e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Null items are skipped, so ["a", null, "b"] becomes ["a","b"], and null or empty data gives
     * an empty array.
     */
    public static JSONArray toJsonArray(List<String> data) {
        JSONArray jsonArray = new JSONArray();
        if (!CollectionUtil.isEmpty(data)) {
            for (String item : data) {
                if (item != null) {
                    jsonArray.put(item);
                }
            }
        }
        return jsonArray;
    }

    /**
     * This only succeeds when bean serialises to a JSON array, such as a List. Any other shape
     * fails the org.json parse and gives null.
     */
    public static JSONArray toJsonArrayFrom(Object bean) {
        if (bean == null) {
            return null;
        }

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(JSON.toJSONString(bean));
        } catch (JSONException ex) {
            ExceptionHandler.getInstance().handle(ex);
            jsonArray = null;
        }
        return jsonArray;
    }

    public static JSONObject toJsonObjectFrom(Object bean) {
        // org.json's NULL.equals(null) is true, so both null and JSONObject.NULL give null. A bean
        // that does not serialise to an object fails the parse and also gives null.
        if (JSONObject.NULL.equals(bean)) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(JSON.toJSONString(bean));
        } catch (JSONException ex) {
            ExceptionHandler.getInstance().handle(ex);
            jsonObject = null;
        }
        return jsonObject;
    }

    public static String toJsonString(Object bean) {
        // Null input gives null rather than the text "null".
        if (bean == null) {
            return null;
        }
        return JSON.toJSONString(bean);
    }

    static {
        // Readers are registered only for JSONObject and JSONArray, so Bundle and ConsString can
        // be written but not parsed back through these handlers.
        SerializeConfig.getGlobalInstance().put(JSONObject.class, new AndroidJsonObjectSerializer());
        ParserConfig.getGlobalInstance().putDeserializer(JSONObject.class, new AndroidJsonObjectDeserializer());
        SerializeConfig.getGlobalInstance().put(JSONArray.class, new AndroidJsonArraySerializer());
        ParserConfig.getGlobalInstance().putDeserializer(JSONArray.class, new AndroidJsonArrayDeserializer());
        SerializeConfig.getGlobalInstance().put(Bundle.class, new AndroidBundleSerializer());
        // Rhino hands joined strings to native code as ConsString: written as the text they hold.
        SerializeConfig.getGlobalInstance().put(ConsString.class, (serializer, object, fieldName, fieldType) -> serializer.write(object.toString()));
    }
}
