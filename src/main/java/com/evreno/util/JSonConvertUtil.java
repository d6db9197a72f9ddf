/*
 * Converts between org.json text and Java collections: a string map becomes a JSON object string,
 * and a JSON object, or an array of objects, becomes HashMaps in which JSON null values are Java
 * nulls.
 */
package com.evreno.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: JSonConvertUtil
 * @Description:JSON文本与Map、List之间的转换
 */
public class JSonConvertUtil {

	public static String convertTString(Map<String, String> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// Null values are written as JSON null rather than passed to put as null, because
				// put with a null value removes the key.
				json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static List<Map<String, Object>> getList(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// Throws if any element of the array is not an object.
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	public static Map<String, Object> getMap(String json) throws Exception {
		return toMap(new JSONObject(json));
	}

	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only top-level JSON nulls become null; nested objects and arrays stay as JSONObject
			// and JSONArray.
			map.put(key, json.isNull(key) ? null : json.opt(key));
		}
		return map;
	}
}
