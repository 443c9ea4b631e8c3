/*
 * Converts recursively between org.json objects and plain Java maps and lists.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Nested objects become Maps, arrays ArrayLists and JSON null null.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // For example, {"a":[1,{"b":null}]} becomes a=[1, {b=null}], with the JSON null turned
            // into a Java null.
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }

    public static JSONObject toJSON(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object key : map.keySet()) {
            // Keys become strings through String.valueOf, and JSONObject.wrap turns nested maps,
            // collections and arrays into JSON.
            json.put(String.valueOf(key), JSONObject.wrap(map.get(key)));
        }
        return json;
    }
}
