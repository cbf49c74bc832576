/*
 * Converts camera preview frames and bitmaps for the face screens. An NV21 frame becomes a Bitmap
 * by encoding it to JPEG at quality 90 and decoding the result, bitmaps are turned with a rotation
 * matrix, and the NV21-to-JPEG method is passed to JDCNImageUtils unchanged.
 */
package com.selroza.risk.identity.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;

import java.io.ByteArrayOutputStream;

/**
 * Image conversions of the face screens.
 */
public class ImageUtils {
    /** NV21 preview frame to a Bitmap; null when there is no frame. */
    public static Bitmap nv21ToBitmap(Context context, byte[] nv21, int width, int height) {
        // NV21 holds a full luma plane plus a half-size interleaved chroma plane, so a 640x480
        // frame needs 640*480*3/2 = 460800 bytes; shorter arrays return null.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, bos);
        byte[] jpeg = bos.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same instance instead of a new
        // bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] yuv2JpegRotaingWithoutMirror(byte[] nv21, int width, int height, int quality,
                                                      int outWidth, int outHeight, int degrees) {
        return JDCNImageUtils.yuv2JpegRotaingWithoutMirror(nv21, width, height, quality, outWidth, outHeight, degrees);
    }
}
