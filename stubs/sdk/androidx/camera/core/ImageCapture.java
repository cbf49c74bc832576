// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * Still capture: takePicture writes the camera's current frame as a JPEG to the file of the options.
 * The stand-in sensor's frame is a grey ramp with sensor noise at the target resolution.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private int flashMode = FLASH_MODE_OFF;
    private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Flash mode and capture mode have no effect on the written frame in this stub, whereas
     * CameraX applies both to the capture.
     */
    public void takePicture(final OutputFileOptions options, final Executor executor, final OnImageSavedCallback callback) {
        final Camera bound = camera;
        final Size size = frameSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bound == null) {
                    executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null)));
                    return;
                }
                try {
                    Bitmap frame = sensorFrame(size, options.metadata.isReversedHorizontal());
                    try (OutputStream out = new FileOutputStream(options.file)) {
                        if (!frame.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("JPEG encoding failed");
                    } finally {
                        frame.recycle();
                    }
                    final OutputFileResults results = new OutputFileResults(Uri.fromFile(options.file));
                    executor.execute(() -> callback.onImageSaved(results));
                } catch (final Exception e) {
                    executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write to " + options.file, e)));
                }
            }
        }, "ImageCapture").start();
    }

    static Bitmap sensorFrame(Size size, boolean mirrored) {
        int w = size.getWidth();
        int h = size.getHeight();
        int[] pixels = new int[w * h];
        Random noise = new Random();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = Math.min(255, Math.max(0, 40 + 160 * (mirrored ? w - 1 - x : x) / w + noise.nextInt(48) - 24));
                pixels[y * w + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class Metadata {
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        final File file;
        final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata = new Metadata();

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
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
        private final ImageCapture capture = new ImageCapture();

        public Builder setCaptureMode(int mode) {
            capture.captureMode = mode;
            return this;
        }

        public Builder setFlashMode(int mode) {
            capture.flashMode = mode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            capture.targetRotation = rotation;
            return this;
        }

        /**
         * This stub writes frames at exactly this size (1080x1920 when unset or not positive),
         * whereas CameraX takes it as a target and picks a supported resolution near it.
         */
        public Builder setTargetResolution(Size size) {
            capture.targetResolution = size;
            return this;
        }

        /**
         * Every call returns the same instance, so later builder calls still change it; CameraX's
         * build makes a new use case each time.
         */
        public ImageCapture build() {
            return capture;
        }
    }
}
