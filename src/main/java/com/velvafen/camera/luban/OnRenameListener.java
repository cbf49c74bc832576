package com.velvafen.camera.luban;

/**
 * Get the output image path
 */

public interface OnRenameListener {
    /**
     * 压缩前重命名
     * @param filePath The path of the original image.
     * @return Output image path.
     */
     String rename( String filePath);
}
