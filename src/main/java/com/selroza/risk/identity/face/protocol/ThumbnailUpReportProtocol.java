package com.selroza.risk.identity.face.protocol;

import android.content.Context;
import android.util.Base64;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.network.FsHttpManager;
import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;
import com.selroza.risk.jdcn.security.FsSecurityChannelUtils;

import org.json.JSONObject;

/**
 * Reports a small thumbnail of a preview frame (or a given image) to the verify server as a record of the
 * session. Runs on the caller's thread.
 */
public class ThumbnailUpReportProtocol {
    static final String REPORT_URL = "https://config.service.example/f/securityReport";

    /**
     * @param data    NV21 frame of width x height, or (isJpeg) a JPEG image
     * @param seq     number of the record in this session, from 1
     * @param type    kind of record ("" for a detection thumbnail)
     */
    public static void uploadVerifyRecord(Context context, byte[] data, int width, int height, int seq, int degrees,
                                          boolean isJpeg, String type, IdentitySdkParams params) {
        try {
            byte[] img = isJpeg ? data : JDCNImageUtils.yuv2JpegRotaingWithoutMirror(data, width, height, 60, 160, 120, degrees);
            JSONObject record = new JSONObject();
            record.put("sessionId", params.getSessionId());
            record.put("verifyToken", params.getVerifyToken());
            record.put("seq", seq);
            record.put("type", type);
            record.put("img", Base64.encodeToString(img, Base64.NO_WRAP));
            byte[] encoded = FsSecurityChannelUtils.encodeDataToServer(context.getApplicationContext(), record.toString());
            if (encoded == null) {
                return;
            }
            JSONObject post = new JSONObject();
            post.put("appName", params.getAppName());
            post.put("businessId", params.getBusinessId());
            post.put("data", new String(encoded));
            FsHttpManager.postJsonString(REPORT_URL, post.toString(), false, 5, 5, 5);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "uploadVerifyRecord", e);
        }
    }
}
