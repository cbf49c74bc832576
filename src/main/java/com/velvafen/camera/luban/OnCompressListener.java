package com.velvafen.camera.luban;

import java.io.File;

/**
 * Callbacks for one compression run: its start, the output file, or the failure cause.
 */
public interface OnCompressListener {
    /**
     * Fired before compression.
     */
     void onStart();

    /**
     * Fired when compression is successful.
     *
     * @param file The file after compression.
     */
     void onSuccess(File file);

    /**
     * Fire when compression fails.
     *
     * @param e The cause of the failure.
     */
     void onError( Throwable e);
}
