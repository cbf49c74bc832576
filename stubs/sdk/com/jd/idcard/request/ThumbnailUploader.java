// Stand-in for the ID card SDK's thumbnail upload to its OCR server (see OcrServerStandIn): it
// takes the file (a JPEG), counts it and removes the local copy.
package com.jd.idcard.request;

import android.content.Context;

import com.jd.idcard.entity.IDCardParams;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.io.File;

public class ThumbnailUploader {
    public static int uploaded = 0;

    public void upload(Context context, String filename, IDCardParams params, String path, int index) {
        File file = new File(filename);
        if (file.length() > 0) {
            uploaded++;
            JDCNLogUtils.d("ThumbnailUploader", "thumbnail " + index + " (" + file.length() + " bytes, " + path + ")");
        }
        file.delete();
    }
}
