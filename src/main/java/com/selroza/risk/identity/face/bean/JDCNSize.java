/*
 * Immutable width and height pair; the constructor stores both unchecked.
 */
package com.selroza.risk.identity.face.bean;

/**
 * A width and height; zeroSize() means no size.
 */
public class JDCNSize {
    private final int width;
    private final int height;

    public JDCNSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a new 0×0 instance on each call, so compare fields, not identity.
     */
    public static JDCNSize zeroSize() {
        return new JDCNSize(0, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
