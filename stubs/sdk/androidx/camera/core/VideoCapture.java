// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The old CameraX video use case (androidx.camera.core.VideoCapture). startRecording begins a recording and
 * stopRecording ends it: the ffmpeg program (Debian's package ffmpeg) writes the file, an H.264 video of the recorded
 * time at the target size and frame rate and the camera's 8 Mbit/s, from ffmpeg's test pattern with sensor noise (no
 * audio), then onVideoSaved is called.
 */
public final class VideoCapture extends UseCase {
    public static final int ERROR_ENCODER = 1;
    public static final int ERROR_FILE_IO = 4;
    public static final int ERROR_INVALID_CAMERA = 5;
    public static final Defaults DEFAULT_CONFIG = new Defaults();

    private int frameRate = 30;
    private OutputFileOptions options;
    private Executor executor;
    private OnVideoSavedCallback callback;
    private long startedAt;

    public void startRecording(OutputFileOptions options, Executor executor, final OnVideoSavedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a Camera", null));
            return;
        }
        this.options = options;
        this.executor = executor;
        this.callback = callback;
        this.startedAt = SystemClock.uptimeMillis();
    }

    public void stopRecording() {
        final OutputFileOptions out = options;
        final Executor exec = executor;
        final OnVideoSavedCallback cb = callback;
        if (out == null) return;
        options = null;
        final String seconds = String.format(Locale.ROOT, "%.3f", (SystemClock.uptimeMillis() - startedAt) / 1000.0);
        final Size size = frameSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                            "testsrc=size=" + size.getWidth() + "x" + size.getHeight() + ":rate=" + frameRate
                                    + ":duration=" + seconds + ",noise=alls=12:allf=t",
                            "-c:v", "libx264", "-preset", "ultrafast", "-b:v", "8M", out.file.getPath())
                            .redirectErrorStream(true).start();
                    String errors = new String(ffmpeg.getInputStream().readAllBytes());
                    if (ffmpeg.waitFor() != 0) throw new IOException(errors);
                    final OutputFileResults results = new OutputFileResults(Uri.fromFile(out.file));
                    exec.execute(() -> cb.onVideoSaved(results));
                } catch (final Exception e) {
                    exec.execute(() -> cb.onError(ERROR_FILE_IO, String.valueOf(e.getMessage()), e));
                }
            }
        }, "VideoCapture").start();
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    /** The default settings of the use case. */
    public static final class Defaults {
        public Builder getConfig() {
            return new Builder();
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private final VideoCapture capture = new VideoCapture();

        public Builder setTargetResolution(Size size) {
            capture.targetResolution = size;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            capture.frameRate = frameRate;
            return this;
        }

        public VideoCapture build() {
            return capture;
        }
    }
}
