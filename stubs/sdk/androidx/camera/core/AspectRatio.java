// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
