// Stand-in for the CameraX class of the same name (androidx.camera, a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here; see ProcessCameraProvider for how the stand-in camera behaves.
package androidx.camera.core;

/** Picks the lens: front or back. */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(LENS_FACING_FRONT);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(LENS_FACING_BACK);

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }
}
