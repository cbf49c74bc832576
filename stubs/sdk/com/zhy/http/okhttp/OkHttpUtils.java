// Stand-in for okhttputils (com.zhy:okhttputils, not served by Maven Central): the members UploadFileUtils calls,
// built on OkHttp 3. GET with params and headers, multipart form POST with files and upload progress, cancel by tag;
// callbacks are delivered on the main thread as the library does.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) instance = new OkHttpUtils();
            }
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls()) if (tag.equals(call.request().tag())) call.cancel();
    }

    static abstract class Builder<B extends Builder<B>> {
        String url;
        Object tag;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B tag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addParams(String key, String value) {
            params.put(key, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return (B) this;
        }

        abstract Request request(Callback<?> callback);

        public RequestCall build() {
            return new RequestCall(this);
        }

        Request.Builder base(HttpUrl httpUrl) {
            Request.Builder b = new Request.Builder().url(httpUrl).tag(tag);
            headers.forEach((k, v) -> b.header(k, v == null ? "" : v));
            return b;
        }
    }

    public static class GetBuilder extends Builder<GetBuilder> {
        @Override
        Request request(Callback<?> callback) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            params.forEach(u::addQueryParameter);
            return base(u.build()).get().build();
        }
    }

    public static class PostFormBuilder extends Builder<PostFormBuilder> {
        private final List<Object[]> files = new ArrayList<>();

        public PostFormBuilder addFile(String name, String filename, File file) {
            files.add(new Object[]{name, filename, file});
            return this;
        }

        @Override
        Request request(Callback<?> callback) {
            // Multipart form data is always built here, even when no file is added; okhttputils
            // sends a URL-encoded form body when there are no files.
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            params.forEach((k, v) -> form.addFormDataPart(k, v == null ? "" : v));
            for (Object[] f : files) {
                // Every file part goes out as application/octet-stream in this stub, whereas
                // okhttputils guesses the part's type from the file name.
                form.addFormDataPart((String) f[0], (String) f[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
            }
            RequestBody body = new ProgressBody(form.build(), callback);
            return base(HttpUrl.get(url)).post(body).build();
        }
    }

    public static class RequestCall {
        private final Builder<?> builder;

        RequestCall(Builder<?> builder) {
            this.builder = builder;
        }

        /**
         * This stub never calls onBefore or onAfter around the request, unlike okhttputils, and it
         * passes id 0 to every callback because its builders have no id setter.
         */
        public <T> void execute(final Callback<T> callback) {
            final OkHttpUtils utils = getInstance();
            final Call call = utils.client.newCall(builder.request(callback));
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    utils.delivery.post(() -> callback.onError(c, e, 0));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    try {
                        if (c.isCanceled()) throw new IOException("Canceled!");
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed , reponse's code is : " + response.code());
                        }
                        final T result = callback.parseNetworkResponse(response, 0);
                        utils.delivery.post(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        utils.delivery.post(() -> callback.onError(c, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /** Reports the bytes written to callback.inProgress (0..1 of the total) on the main thread. */
    static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Callback<?> callback;

        ProgressBody(RequestBody body, Callback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final Handler delivery = getInstance().delivery;
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float progress = written * 1.0f / total;
                    delivery.post(() -> callback.inProgress(progress, total, 0));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
