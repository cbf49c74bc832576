// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

import android.util.Size;

/** Base of the use cases: rotation, target size and the camera it is bound to. */
public abstract class UseCase {
    int targetRotation;
    Size targetResolution;
    Camera camera;

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        this.targetRotation = rotation;
    }

    /** Called by the camera provider when it binds or unbinds this use case. */
    public void onBind(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The frame size this use case delivers: the target resolution, or 1080x1920. */
    Size frameSize() {
        return targetResolution != null && targetResolution.getWidth() > 0 && targetResolution.getHeight() > 0
                ? targetResolution : new Size(1080, 1920);
    }
}
