// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (a camera device): only the members the camera
// module calls. Maven Central serves CameraX 1.6.1 only, which lacks the VideoCapture use case the module records with,
// and no camera device runs here. The stand-in device has a front and a back camera: bindToLifecycle binds the use
// cases to the lens, the camera opens while the owner is started and closes when it stops; captures come from the
// stand-in sensor (see ImageCapture, VideoCapture). getInstance returns a small completed future in place of Guava's
// ListenableFuture (the module only calls addListener and get on it).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ProviderFuture getInstance(Context context) {
        return new ProviderFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalStateException("Trying to bind to a destroyed lifecycle");
        }
        final Camera camera = new Camera(selector);
        for (UseCase useCase : useCases) {
            if (useCase == null) continue;
            useCase.onBind(camera);
            bound.add(useCase);
        }
        camera.setState(CameraState.Type.PENDING_OPEN);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    camera.setState(CameraState.Type.OPEN);
                } else if (event == Lifecycle.Event.ON_STOP) {
                    camera.setState(CameraState.Type.CLOSED);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    for (UseCase useCase : new ArrayList<>(bound)) {
                        if (useCase.getCamera() == camera) {
                            useCase.onBind(null);
                            bound.remove(useCase);
                        }
                    }
                }
            }
        });
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            Camera camera = useCase.getCamera();
            if (camera != null) camera.setState(CameraState.Type.CLOSED);
            useCase.onBind(null);
        }
        bound.clear();
    }

    /** A future that is already complete with the provider. */
    public static final class ProviderFuture {
        private final ProcessCameraProvider provider;

        ProviderFuture(ProcessCameraProvider provider) {
            this.provider = provider;
        }

        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public ProcessCameraProvider get() {
            return provider;
        }
    }
}
