/*
 * Maps objects to and from JSON through one shared Gson instance, and a null object becomes an
 * empty string instead of JSON text.
 */
package com.selroza.risk.jdcn.common.utils;

import com.google.gson.Gson;

/**
 * JSON mapping of the SDK's beans.
 */
public class FsGsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return object == null ? "" : GSON.toJson(object);
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
