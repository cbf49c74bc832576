/*
 * Shrinks a png, jpg or jpeg image so its shorter side is at most 800 pixels, writes it to
 * outputFile as JPEG at quality 80, and returns whether that write succeeded. The first decode
 * reads only the dimensions, and the second decodes the full pixels before scaling. Invalid
 * arguments or any exception give false.
 */
package app.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 <p>文件压缩工具</p>
 */
public final class ImageCompressor {
    public static final ImageCompressor instance = new ImageCompressor();

    /**
     * This list is narrower than FileUtils.imageExtensions: webp and gif are refused here.
     */
    public static List<String> imageExtensions = Arrays.asList("png", "jpg", "jpeg");

    public final boolean compressImage(String fileExtension, String filePath, File outputFile) {
        if (TextUtils.isEmpty(filePath) || outputFile == null || fileExtension == null || !imageExtensions.contains(fileExtension)) { return false; }
        FileOutputStream fos = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap b = BitmapFactory.decodeFile(filePath, options);
            int limitW = 800;

            float w = options.outWidth;
            float h = options.outHeight;
            //优先以最小边缩放比例为基准
            float ratio = w < h ? (w > limitW ? limitW / w : 1) : (h > limitW ? limitW / h : 1);
            int outWidth = (int) (w * ratio);
            int outHeight = (int) (h * ratio);
            options.inJustDecodeBounds = false;
            b = BitmapFactory.decodeFile(filePath, options);
            // The image is decoded at full size first and only then scaled, so peak memory holds
            // both bitmaps.
            Bitmap scaled = Bitmap.createScaledBitmap(b, outWidth, outHeight, true);
            fos = new FileOutputStream(outputFile);
            boolean result = scaled.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            // Success also requires the output file to exist after writing.
            result = result && outputFile.exists();
            b.recycle();
            scaled.recycle();

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    public final boolean isImageExtension(String fileExtension) {
        return fileExtension != null ? imageExtensions.contains(fileExtension) : false;
    }

}
