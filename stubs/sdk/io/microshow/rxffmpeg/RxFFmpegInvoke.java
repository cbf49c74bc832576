// Stand-in for the RxFFmpeg wrapper (io.microshow.rxffmpeg: ffmpeg in native libraries, not served by Maven Central):
// only the members the camera module calls. RxFFmpegInvoke runs the command with the ffmpeg program (Debian's package
// ffmpeg, its first word "ffmpeg" is the program) and reports progress from ffmpeg's output; exit stops it.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    /** "Duration: 00:00:05.00" of the input, "time=00:00:02.40" of the output reached. */
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d\\d):(\\d\\d(\\.\\d+)?)");

    private boolean cancelled;
    private Process process;
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Stops the command that runs now (kills its ffmpeg process); its subscriber gets onCancel. */
    public synchronized void exit() {
        cancelled = true;
        if (process != null) process.toHandle().destroy();
    }

    /** Runs the command off the main thread; the subscriber is called on the main thread. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] commands) {
        synchronized (this) {
            cancelled = false;
        }
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            List<String> args = new ArrayList<>(Arrays.asList(commands));
            args.add(1, "-nostdin");
            if (debug) Log.d(TAG, String.join(" ", args));
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            synchronized (this) {
                process = p;
                if (cancelled) p.toHandle().destroy();
            }
            long duration = 0;
            int reported = -1;
            String last = "";
            StringBuilder line = new StringBuilder();
            try (Reader out = new InputStreamReader(p.getInputStream())) {
                for (int c = out.read(); c != -1; c = out.read()) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) continue;
                    last = line.toString();
                    line.setLength(0);
                    Matcher m = TIME.matcher(last);
                    if (!m.find()) continue;
                    long us = (Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60) * 1_000_000
                            + (long) (Double.parseDouble(m.group(4)) * 1_000_000);
                    if (m.group(1).startsWith("D")) {
                        duration = us;
                    } else if (duration > 0 && (int) Math.min(100, us * 100 / duration) != reported) {
                        reported = (int) Math.min(100, us * 100 / duration);
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, reported, us));
                    }
                }
            }
            int code = p.waitFor();
            synchronized (this) {
                process = null;
                if (cancelled) {
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, reported, 0));
                    return;
                }
            }
            if (code == 0) emitter.onComplete();
            else emitter.onError(new RuntimeException(last));
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
