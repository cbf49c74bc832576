/*
 * Parses JSON into the given class with fastjson, returning null instead of throwing when parsing
 * fails.
 */
package app.file;

import com.alibaba.fastjson.JSON;

public final class JsonUtils {
    public static final <T> T parseJson(String json, Class<T> clazz) {
        T t = null;
        try {
            t = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
