// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

/** Viewfinder use case; the stand-in camera delivers no frames to the surface. */
public final class Preview extends UseCase {

    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider provider) {
        this.surfaceProvider = provider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        private final Preview preview = new Preview();

        public Builder setTargetAspectRatio(int ratio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            preview.targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return preview;
        }
    }
}
