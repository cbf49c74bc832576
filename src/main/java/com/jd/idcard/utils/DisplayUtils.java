package com.jd.idcard.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sizes and image helpers of the ID card screens.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * Writes a thumbnail JPEG to the cache folder and returns its path.
     */
    public static String prepareThumbnail(Context context, byte[] jpeg) throws IOException {
        File file = new File(context.getCacheDir(), "idcard_thumb_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file.getAbsolutePath();
    }

    /**
     * JPEG (quality 90) of the bitmap, or null when it can't be encoded.
     */
    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return out.toByteArray();
    }
}
