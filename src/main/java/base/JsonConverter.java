/*
 * Converts between plain Java values and org.json types in both directions. toJson walks maps,
 * iterables and arrays recursively into JSONObject and JSONArray, and passes through numbers,
 * booleans, strings and existing JSON values. The two fromJson overloads and fromJsonValue recurse
 * the other way, into HashMap and ArrayList, turning JSONObject.NULL into null.
 */
package base;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Converter
 */
public final class JsonConverter {
    public static Object toJson(Object from) throws JSONException {
        // Java null and JSONObject.NULL both yield JSONObject.NULL, so a null map value still
        // becomes an explicit JSON null entry.
        if ((from == null) || (from == JSONObject.NULL)) {
            return JSONObject.NULL;
        } else if (from instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) from;
            JSONObject result = new JSONObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys become strings through String.valueOf, so Integer 5 becomes "5"; two keys
                // with the same string form leave only the last one put.
                result.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return result;
        } else if (from instanceof Iterable<?>) {
            JSONArray result = new JSONArray();
            for (Object item : (Iterable<?>) from) {
                result.put(toJson(item));
            }
            return result;
        } else if (from.getClass().isArray()) {
            JSONArray result = new JSONArray();
            for (int i = 0, length = Array.getLength(from); i < length; i++) {
                result.put(toJson(Array.get(from, i)));
            }
            return result;
        } else if (from instanceof Number) {
            // Each Number is checked through its double value, so 1.0/0 or Double.NaN throws,
            // while a finite number is returned as its own object.
            double value = ((Number) from).doubleValue();
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                throw new JSONException("Numbers cannot be infinite or NaN.");
            }
            return from;
        } else if ((from instanceof JSONObject) || (from instanceof JSONArray) || (from instanceof Boolean)
                || (from instanceof String)) {
            return from;
        }
        // Any other type, such as a Character or an enum constant, falls through to its toString
        // text.
        return from.toString();
    }

    public static Map<String, Object> fromJson(JSONObject from) {
        if (from == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        if (from != null) {
            for (Iterator<String> iter = from.keys(); iter.hasNext();) {
                String key = iter.next();
                result.put(key, fromJsonValue(from.opt(key)));
            }
        }
        return result;
    }

    public static List<Object> fromJson(JSONArray from) {
        if (from == null) {
            return null;
        }
        List<Object> result = new ArrayList<>();
        if (from != null) {
            for (int i = 0; i < from.length(); i++) {
                result.add(fromJsonValue(from.opt(i)));
            }
        }
        return result;
    }

    private static Object fromJsonValue(Object from) {
        // The JSONObject.NULL sentinel is checked first so JSON null comes back as Java null.
        if (from == JSONObject.NULL) {
            return null;
        } else if (from instanceof JSONObject) {
            return fromJson((JSONObject) from);
        }
        return from instanceof JSONArray ? fromJson((JSONArray) from) : from;
    }
}
