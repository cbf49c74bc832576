// Stand-in for the ID card SDK's identity check calls to its server (see request.OcrServerStandIn):
// the ID number must be one of 18 characters with a right check digit (GB 11643) and the token one
// the OCR stand-in issued; no face engine can be had, so the face check answers that it could not be done.
package com.jd.idcard.api;

import android.app.Activity;
import android.content.Context;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.request.OcrServerStandIn;
import com.selroza.risk.jdcn.common.network.httpclient.INetworkCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardVerifier {

    public static void verifyIdCardInfo(Context context, IDCardParams params, String token, String name, String idCard,
                                        String nation, String sex, String address, String expiration, String organs,
                                        INetworkCallback callback) throws JSONException {
        JSONObject data = new JSONObject().put("verifyId", token == null ? "" : token);
        int code;
        String msg;
        if (OcrServerStandIn.sideOf(token) == 0) {
            code = 1160;
            msg = "凭证无效";
            data.put("showMessage", "校验失败，请返回上层重试");
        } else if (name == null || name.isEmpty() || !validIdNumber(idCard)) {
            code = 1;
            msg = "身份信息不一致";
        } else {
            code = 0;
            msg = "";
        }
        callback.networkResponse(0, new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
    }

    public static void verifyFace(Activity activity, String token, IDCardParams params, String name, String idCard,
                                  INetworkCallback callback) throws JSONException {
        JSONObject data = new JSONObject().put("verifyId", token == null ? "" : token).put("promptMsg", "人脸核验暂不可用");
        callback.networkResponse(0, new JSONObject().put("code", 1).put("msg", "face check unavailable").put("data", data).toString());
    }

    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
