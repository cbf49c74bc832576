package lib.json.parse.core;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON reading and writing of the app, on fastjson (callers catch fastjson's JSONException).
 */
public final class GsonUtils {

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return JSON.parseObject(json, clz);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clz) {
        return JSON.parseArray(json, clz);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }
}
