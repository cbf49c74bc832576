package com.selroza.risk.jdcn.common.camera;

import android.view.SurfaceHolder;

/**
 * Surface events of {@link JDCNCameraSurfaceView}, handed on to its host.
 */
public interface JDCNSurfaceViewCallback {
    void onSurfaceViewCreated(SurfaceHolder holder);

    void onSurfaceViewChanged(SurfaceHolder holder);

    void onSurfaceViewDestoryed();
}
