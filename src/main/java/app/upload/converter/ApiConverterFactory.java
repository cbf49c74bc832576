/*
 * Retrofit converter factory that accepts every type it is asked about. Request bodies are
 * serialized to JSON bytes by JsonRequestBodyConverter. Response bodies are unwrapped through
 * ApiResponseConverter with the declared type. Neither method returns null, so Retrofit never
 * consults factories registered after this one.
 */
package app.upload.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ApiConverterFactory extends Converter.Factory {
    public static ApiConverterFactory create() { return new ApiConverterFactory(); }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return new JsonRequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ApiResponseConverter<>(type);
    }
}
