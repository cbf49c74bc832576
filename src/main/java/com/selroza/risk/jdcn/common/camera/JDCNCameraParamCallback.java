package com.selroza.risk.jdcn.common.camera;

/**
 * Told when the camera's preview buffer has been made.
 */
public interface JDCNCameraParamCallback {
    void previewBufferCreated(byte[] buffer);
}
