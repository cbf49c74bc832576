/*
 * Passes the type and length through to the wrapped body and counts bytes as they are written to
 * the network sink.
 */
package app.upload.engine;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写出时把已写字节数报给订阅者
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final UploadSubscriber<?> subscriber;

    public ProgressRequestBody(RequestBody body, UploadSubscriber<?> subscriber) {
        this.body = body;
        this.subscriber = subscriber;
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
        // May be -1 for an unknown length, which UploadSubscriber ignores.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // Kept per writeTo call, so a repeated write, as on a retry, counts from zero again.
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Called on the thread that writes the body, after the bytes reach the underlying
                // sink.
                subscriber.onUploadProgress(written, total);
            }
        });
        body.writeTo(counting);
        // Without this flush the last buffered bytes would stay in the wrapper, neither sent nor
        // counted.
        counting.flush();
    }
}
