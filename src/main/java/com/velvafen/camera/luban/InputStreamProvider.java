/*
 * Supplies a source as an InputStream, with a release hook, its path, and whether it is a URI.
 */
package com.velvafen.camera.luban;

import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流 通用
 */
public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

    String getPath();

    boolean isUri();
}
