package com.selroza.risk.identity.face.bean;

/**
 * Rectangle of the detected face in the frame.
 */
public class FaceRect {
    private int x0, y0, width, height;

    public void setX0(int x0) { this.x0 = x0; }
    public void setY0(int y0) { this.y0 = y0; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
}
