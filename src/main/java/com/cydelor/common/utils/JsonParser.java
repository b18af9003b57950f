package com.cydelor.common.utils;

import java.util.List;

/**
 * JSON to and from objects, as JsonUtils does it.
 */
public class JsonParser {

    public static String toJson(Object object) {
        return JsonUtils.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtils.fromJson(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return JsonUtils.fromJsonList(json, clazz);
    }
}
