/*
 * Retrofit converter factory for upload calls. Every request body becomes fastjson-serialized
 * JSON, but only responses declared exactly as UploadResponseBody are parsed here. For any other
 * response type it returns null, so Retrofit moves on to the next registered factory.
 * UploadBodyConverter reads the whole body as UTF-8, closes the source, then parses the text into
 * the requested type.
 */
package app.upload.converter;

import com.alibaba.fastjson.JSON;
import com.velvafen.uploadlib.pojo.UploadResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 上传请求及结果转换工厂
 * */
public final class UploadConverterFactory extends Converter.Factory {

    public static UploadConverterFactory create() {
        return new UploadConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return new UploadRequestConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Type equality means only the raw UploadResponseBody class matches; a parameterized or
        // subclass type falls through to null.
        if(UploadResponseBody.class.equals(type)) {
            return new UploadBodyConverter<>(type);
        }
        return null;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing factory. Its
     * output is the same as JsonRequestBodyConverter's.
     */
    public class UploadRequestConverter<T> implements Converter<T, RequestBody> {
        public final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

        @Override
        public RequestBody convert(T value) throws IOException {
            return RequestBody.create(mediaType, JSON.toJSONBytes(value));
        }
    }

    public class UploadBodyConverter<T> implements Converter<ResponseBody, T> {
        public final Type type;

        public UploadBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            BufferedSource bufferedSource = Okio.buffer(value.source());
            String json;
            try {
                // readUtf8 consumes the entire stream, and the finally block closes the source
                // even when reading throws.
                json = bufferedSource.readUtf8();
            } finally {
                bufferedSource.close();
            }
            // Parsing runs after the source is closed and nothing here catches it, so a fastjson
            // parse error propagates to Retrofit.
            return JSON.parseObject(json, type);
        }
    }
}
