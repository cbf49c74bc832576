package com.selroza.risk.jdcn.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Image conversions of the SDK.
 */
public class JDCNImageUtils {
    /**
     * NV21 frame (width x height) to a JPEG of the given quality, turned by degrees and scaled to fit
     * outWidth x outHeight (kept in proportion), with no mirroring.
     */
    public static byte[] yuv2JpegRotaingWithoutMirror(byte[] nv21, int width, int height, int quality,
                                                      int outWidth, int outHeight, int degrees) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, bos);
        byte[] jpeg = bos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        float scale = Math.min(outWidth / (float) width, outHeight / (float) height);
        Matrix matrix = new Matrix();
        if (scale > 0 && scale < 1) {
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bos.reset();
        out.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * As {@link #yuv2JpegRotaingWithoutMirror}, mirrored left to right (front camera frames).
     */
    public static byte[] yuv2JpegRotaing(byte[] nv21, int width, int height, int quality,
                                         int outWidth, int outHeight, int degrees) {
        byte[] jpeg = yuv2JpegRotaingWithoutMirror(nv21, width, height, 100, outWidth, outHeight, degrees);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG of the given quality; false when it can't be written.
     */
    public static boolean bitmap2File(Bitmap bitmap, String path, int quality) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (java.io.IOException e) {
            JDCNLogUtils.e("JDCNImageUtils", "bitmap2File " + path, e);
            return false;
        }
    }
}
