// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. It cannot transcode: RxFFmpegInvoke copies the input (-i) to the output
// (the last argument) and reports progress by the bytes copied.
package io.microshow.rxffmpeg;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean cancelled;
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the command that runs now; its subscriber gets onCancel. */
    public void exit() {
        cancelled = true;
    }

    /** Runs the command off the main thread; the subscriber is called on the main thread. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] commands) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            cancelled = false;
            String input = null;
            for (int i = 0; i + 1 < commands.length; i++) {
                if ("-i".equals(commands[i])) input = commands[i + 1];
            }
            String output = commands.length > 1 ? commands[commands.length - 1] : null;
            if (input == null || output == null || output.equals(input)) {
                emitter.onError(new IllegalArgumentException("no input or output in the command"));
                return;
            }
            File in = new File(input);
            if (!in.isFile()) {
                emitter.onError(new FileNotFoundException(input + ": No such file or directory"));
                return;
            }
            if (debug) Log.d(TAG, "copy " + input + " -> " + output);
            long total = Math.max(1, in.length());
            long copied = 0;
            long started = SystemClock.uptimeMillis();
            int reported = -1;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream src = new FileInputStream(in); OutputStream dst = new FileOutputStream(output)) {
                int n;
                while ((n = src.read(buffer)) != -1) {
                    if (cancelled) {
                        new File(output).delete();
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, reported, 0));
                        return;
                    }
                    dst.write(buffer, 0, n);
                    copied += n;
                    int percent = (int) (copied * 100 / total);
                    if (percent != reported) {
                        reported = percent;
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, percent,
                                (SystemClock.uptimeMillis() - started) * 1000));
                    }
                }
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
