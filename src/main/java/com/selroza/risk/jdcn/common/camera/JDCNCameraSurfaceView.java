package com.selroza.risk.jdcn.common.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Preview surface of the SDK's camera; it hands its surface events to the host and keeps the
 * preview's aspect ratio.
 */
public class JDCNCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private JDCNSurfaceViewCallback callback;
    private boolean started;

    public JDCNCameraSurfaceView(Context context) {
        this(context, null);
    }

    public JDCNCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewSelfCallback(JDCNSurfaceViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The preview is landscape (width > height); the view keeps its width and takes the height
     * that keeps the preview's proportion.
     */
    public void resizeSurface(Camera.Size size) {
        if (size == null || getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = getWidth() * Math.min(size.width, size.height) / Math.max(size.width, size.height);
        setLayoutParams(lp);
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null && started) {
            callback.onSurfaceViewCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.onSurfaceViewChanged(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) {
            callback.onSurfaceViewDestoryed();
        }
    }
}
