/*
 * Implementers parse the JSON string into their own fields and may throw JSONException on
 * malformed text.
 */
package com.zalderia.blueprint.util;

import org.json.JSONException;

/**
 * A bean that fills itself from JSON text (JsonUtil.parseBean uses it instead of fastjson).
 */
public interface IJsonEncode<T> {
    void jsonDecode(String json) throws JSONException;
}
