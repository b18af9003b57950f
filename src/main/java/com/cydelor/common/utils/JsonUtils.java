/*
 * Converts between objects and JSON text with one shared Gson instance, and reads strings from
 * org.json objects. The parse methods give null both for null or empty text and when Gson throws,
 * so a caller cannot tell bad text from no text; parseList and parseArray reuse fromJsonList, and
 * parseArray copies its result into an ArrayList.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson. Malformed input gives null rather than an exception.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON array of clazz items; null when the text is empty or not such an array. */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // getParameterized builds the List-of-clazz type at runtime, since a Class alone
            // cannot carry an element type; without it Gson would give maps instead of clazz
            // items.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return fromJsonList(json, clazz);
    }

    public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
        List<T> list = fromJsonList(json, clazz);
        return list == null ? null : new ArrayList<>(list);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        // has and isNull are checked first because optString turns a JSON null into the text
        // "null"; a number or boolean comes back as its text.
        if (object == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public static String getStringOrDefault(JSONObject object, String key, String defaultValue) {
        return getString(object, key, defaultValue);
    }

    /** Pretty-prints a JSON string, or an object after serializing it. */
    public static String formatJson(Object value) {
        if (value == null) {
            return "null";
        }
        String json = value instanceof String ? (String) value : toJson(value);
        try {
            // The text is parsed again before printing, so a string that is not JSON falls into
            // the catch and comes back unchanged.
            JsonElement element = JsonParser.parseString(json);
            return new GsonBuilder().setPrettyPrinting().create().toJson(element);
        } catch (RuntimeException e) {
            return json;
        }
    }
}
