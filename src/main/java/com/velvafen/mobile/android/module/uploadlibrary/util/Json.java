/*
 * Wraps fastjson parsing and serialization so callers get null instead of an exception when input
 * can't be handled; only the two fromJson overloads also print the stack trace.
 */
package com.velvafen.mobile.android.module.uploadlibrary.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Json解析类
 */

public class Json {

    /**
     * 解析一维实体，失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes a reflective Type so generic targets such as a parameterized List can be parsed; the
     * caller must cast the returned Object.
     */
    public static Object fromJson(String json, Type type) {
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析实体列表，失败时返回null
     */
    public static <T> List<T> fromJsons(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把对象转换成json字符串，失败时返回null
     */
    public static String toJson(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any SerializerFeature flags are passed straight to fastjson, so the output format follows
     * whichever features the caller lists.
     */
    public static String toJson(Object object,SerializerFeature ...feature) {
        try {
            return JSON.toJSONString(object,feature);
        } catch (Exception e) {
            return null;
        }
    }
}
