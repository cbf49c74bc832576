/*
 * Turns a response body into an UploadApiResponse envelope by parsing the whole body with fastjson
 * and defaulting missing content to an empty JSONObject. For successful responses it re-parses the
 * content into responseType. Any failure, including malformed JSON, is returned as
 * UploadApiResponse.unknownError rather than thrown.
 */
package app.upload.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvafen.uploadlib.pojo.UploadApiResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ApiResponseConverter<T> implements Converter<ResponseBody, UploadApiResponse<T>> {
    public final Type responseType;

    public ApiResponseConverter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public UploadApiResponse<T> convert(ResponseBody responseBody) throws IOException {
        try {
            String body = responseBody.string();
            UploadApiResponse response = JSON.parseObject(body, UploadApiResponse.class);
            // Defaulting here keeps content.toString() below from failing on null.
            if (response.getContent() == null) {
                response.setContent(new JSONObject());
            }
            Object content = response.getContent();
            // Content is left as first parsed when the response is not ok, when the wanted type is
            // JSONObject or JSONArray, or when a String is wanted and content already is one.
            // Otherwise its toString text is parsed again into responseType.
            if (response.isOk() && responseType != JSONObject.class && responseType != JSONArray.class &&
                    !(content instanceof String && responseType == String.class)) {
                response.setContent(JSON.parseObject(content.toString(), this.responseType));
            }
            return response;
        } catch (Throwable t) {
            t.printStackTrace();
            return UploadApiResponse.unknownError(t);
        }
    }
}
