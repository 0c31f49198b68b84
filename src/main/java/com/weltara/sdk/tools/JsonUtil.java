/*
 * Converts a JSONObject into plain Java values, level by level. Nested objects become HashMaps,
 * arrays become ArrayLists and JSON null becomes null, while strings, numbers and booleans pass
 * through as org.json holds them. jsonToHashMap and toValue call each other once per nesting
 * level.
 */
package com.weltara.sdk.tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns org.json values into plain maps and lists, so backends never see org.json types.
 */
public class JsonUtil {

    public static HashMap<String, Object> jsonToHashMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return jsonToHashMap((JSONObject) value);
        }

        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                list.add(toValue(jsonArray.opt(i)));
            }
            return list;
        }

        // So {"a":null} gives a map that holds key a with value null.
        return value == JSONObject.NULL ? null : value;
    }
}
