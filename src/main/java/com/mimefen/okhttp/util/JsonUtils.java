/*
 * Converts objects to and from JSON with Gson, creating a new Gson for every call.
 */
package com.mimefen.okhttp.util;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> String toJson(T object) {

        Gson gson = new Gson();

        return gson.toJson(object);

    }

    public static <T> T fromJson(String json, Class<T> clazz) {

        Gson gson = new Gson();

        return gson.fromJson(json, clazz);

    }

}
