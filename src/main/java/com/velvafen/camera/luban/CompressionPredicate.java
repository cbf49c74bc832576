package com.velvafen.camera.luban;

/**
 * Determines which the path should be compress.
 */
public interface CompressionPredicate {

    /**
     * Determines to compress
     *
     * @param path The path of the source file
     * @return To compress, do you want to return true
     */
    
    boolean apply( String path);
}
