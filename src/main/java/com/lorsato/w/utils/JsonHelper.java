/*
 * Turns the top-level members of a JSON object into a map of strings.
 */
package com.lorsato.w.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具。
 */
public class JsonHelper {

	/**
	 * 把 JSON 对象的各个键值转成字符串；JSON null 为 null
	 */
	public static Map<String, String> toMap(String _json) throws JSONException {
		JSONObject object = new JSONObject(_json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects and arrays become their JSON text and numbers their decimal form;
			// invalid or non-object input makes the JSONObject constructor throw JSONException.
			map.put(key, object.isNull(key) ? null : object.get(key).toString());
		}
		return map;
	}
}
