/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.zalbevia.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // A null string gives null without reaching Gson.
        return json == null ? null : gson.fromJson(json, cls);
    }
}
