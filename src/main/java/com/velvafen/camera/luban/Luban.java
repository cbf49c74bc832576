/*
 * Compresses one image, chosen by Uri, into a JPEG on a background thread and reports the result
 * on the main thread. Callers chain with and load, then any of ignoreBy, setTargetDir, filter and
 * setCompressListener, and finally launch. compress opens the source through the provider several
 * times: to measure non-file sources, to read the bounds, to decode and to read the EXIF rotation.
 * All Luban instances share one single-thread executor, so compressions run one after another in
 * the order they were launched.
 */
package com.velvafen.camera.luban;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 图片压缩：按长边采样（长边不超过 MAX_SIDE），按EXIF方向旋转，再以 QUALITY 质量写成JPEG。
 * 不大于 ignoreBy(KB) 的图片或被 filter 排除的图片不压缩，直接返回原图。
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    /**
     * Static, so every Luban instance queues its work on this one thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private InputStreamProvider provider;
    /**
     * Threshold in KB. With the default 100, a source of 102400 bytes or less is returned or
     * copied without compressing.
     */
    private int ignoreBy = 100;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;
    /**
     * Bound to the main looper, so listener results arrive on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        // Only the application context is kept, so a long compression holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(final Uri uri) {
        provider = new InputStreamProvider() {
            @Override
            public InputStream open() throws IOException {
                if (uri == null) throw new IOException("uri is null");
                InputStream in = context.getContentResolver().openInputStream(uri);
                // A null from openInputStream becomes an IOException, which reaches the listener
                // through onError.
                if (in == null) throw new IOException("can't open " + uri);
                return in;
            }

            @Override
            public void close() {
            }

            @Override
            public String getPath() {
                if (uri == null) return "";
                // file Uris give a plain filesystem path that compress can open as a File. Any
                // other scheme gives the whole Uri text, which is used for the filter, for error
                // messages and for naming copies.
                return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            }

            @Override
            public boolean isUri() {
                // Only non-file Uris are treated as streams; file Uris are measured and returned
                // through java.io.File.
                return uri != null && !ContentResolver.SCHEME_FILE.equals(uri.getScheme());
            }
        };
        return this;
    }

    /** 不压缩的阈值，单位KB */
    public Luban ignoreBy(int size) {
        this.ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** 开始压缩：onStart在调用线程，结果在主线程回调 */
    public void launch() {
        if (listener != null) listener.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Throwable from compress, including an OutOfMemoryError while decoding,
                    // is posted to onError instead of ending the task.
                    final File file = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // listener is read when the post runs, so a listener that was replaced
                            // or cleared in the meantime gets or skips the result.
                            if (listener != null) listener.onSuccess(file);
                        }
                    });
                } catch (final Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onError(e);
                        }
                    });
                } finally {
                    // close runs after the result is posted, whatever the outcome; the Uri
                    // provider's close does nothing.
                    if (provider != null) provider.close();
                }
            }
        });
    }

    private File compress() throws IOException {
        if (provider == null) throw new IOException("nothing to compress");
        File dir = new File(targetDir == null ? context.getCacheDir().getAbsolutePath() : targetDir);
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("can't create " + dir);
        String path = provider.getPath();
        // A filter that returns false sends the source down the no-compression path whatever its
        // size.
        boolean compress = predicate == null || predicate.apply(path);
        if (compress) {
            // ignoreBy * 1024L is computed as a long, so large KB thresholds cannot overflow int.
            compress = sourceLength() > ignoreBy * 1024L;
        }
        if (!compress) {
            // 不压缩：文件直接返回原图，其他来源复制一份到目标目录
            if (!provider.isUri()) return new File(path);
            // A non-file source is copied into dir under a name made of the current millis, an
            // underscore and the last segment of the source path, so the caller gets a file either
            // way.
            return new Mold(provider, new File(dir, System.currentTimeMillis() + "_" + new File(path).getName())).copy();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = provider.open();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // Zero or negative bounds mean BitmapFactory could not parse the header, so the source is
        // rejected before the full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not an image: " + path);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longSide / sample > MAX_SIDE) sample *= 2;
        // A fresh Options clears inJustDecodeBounds, so the second pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = provider.open();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) throw new IOException("decode failed: " + path);
        // The rotation comes from a separate open of the source; a read error gives 0, and the
        // image stays as decoded.
        int degree = readDegree();
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same instance, so only a distinct source bitmap is
            // recycled.
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        // The long and the int are added as numbers before ".jpg" is appended, so millis
        // 1700000000000 plus random 42 gives "1700000000042.jpg".
        File out = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // A false return from compress becomes an IOException, which sends the failure to
            // onError.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos)) throw new IOException("encode failed: " + path);
            fos.flush();
        } finally {
            fos.close();
            // The bitmap is recycled on failure too, after the stream is closed.
            bitmap.recycle();
        }
        return out;
    }

    private long sourceLength() throws IOException {
        // File sources are sized from the filesystem; other Uris are read to the end, because an
        // InputStream gives no total length.
        if (!provider.isUri()) return new File(provider.getPath()).length();
        InputStream in = provider.open();
        try {
            long total = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) total += n;
            return total;
        } finally {
            in.close();
        }
    }

    private int readDegree() {
        try {
            InputStream in = provider.open();
            try {
                return new ExifInterface(in).getRotationDegrees();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A source with no readable EXIF is treated as upright.
            return 0;
        }
    }
}
