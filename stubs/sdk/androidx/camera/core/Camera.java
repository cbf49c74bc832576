// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

/** A bound camera: its lens and state. */
public class Camera {
    private final CameraSelector selector;
    private final CameraInfo info = new CameraInfo();

    public Camera(CameraSelector selector) {
        this.selector = selector;
    }

    public CameraInfo getCameraInfo() {
        return info;
    }

    public CameraSelector getSelector() {
        return selector;
    }

    /** Open or close: posts the new state to the observers. */
    public void setState(CameraState.Type type) {
        info.state.postValue(new CameraState(type, null));
    }
}
