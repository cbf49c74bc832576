/*
 * Serializes any request value to JSON bytes with fastjson and wraps them in an OkHttp body typed
 * as UTF-8 application/json. The converter holds no per-call state.
 */
package app.upload.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * JSON请求数据转换
 * */
public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    public static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    public JsonRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] bytes = JSON.toJSONBytes(value);
        return RequestBody.create(mediaType, bytes);
    }
}
