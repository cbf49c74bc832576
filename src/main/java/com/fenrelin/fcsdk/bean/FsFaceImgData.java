/*
 * Holds a face image as an int pixel array with its width and height, plus a byte array, in a
 * Serializable bean whose public fields are also reachable through plain getters and setters.
 */
package com.fenrelin.fcsdk.bean;

import java.io.Serializable;

public class FsFaceImgData implements Serializable {

    public int[] imgIntArray;
    public int img_width;
    public int img_height;
    public byte[] securityCode; //安全码就是活检结果给出的bytes

    public int[] getImgIntArray() {
        return imgIntArray;
    }

    /**
     * Keeps the caller's array reference rather than a copy. Nothing checks its length against
     * img_width * img_height.
     */
    public void setImgIntArray(int[] imgIntArray) {
        this.imgIntArray = imgIntArray;
    }

    public int getImg_width() {
        return img_width;
    }

    public void setImg_width(int img_width) {
        this.img_width = img_width;
    }

    public int getImg_height() {
        return img_height;
    }

    public void setImg_height(int img_height) {
        this.img_height = img_height;
    }

    public byte[] getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(byte[] securityCode) {
        this.securityCode = securityCode;
    }

}
