/*
 * Thin fastjson helpers for the JSON text that the game passes across as strings.
 */
package com.es.mengmobile.lota.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class JsonHelper {

	/**
	 * The value under key as a string (a nested object as its JSON text), or "" when the key or
	 * the object is missing.
	 */
	public static String getValueFromJson(String key, String json) {
		JSONObject object = JSON.parseObject(json);
		// A number such as 11 comes back as "11", which callers like notfiyServiceHandler then
		// parse.
		Object value = object == null ? null : object.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * The top-level pairs of a JSON object.
	 */
	public static Map<String, Object> parseJSON2Map(String json) {
		return JSON.parseObject(json);
	}
}
