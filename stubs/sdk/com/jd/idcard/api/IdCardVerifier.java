// Stand-in for the ID card SDK's identity check calls to its server (see request.OcrServerStandIn):
// the ID number must be one of 18 characters with a right check digit (GB 11643) and the token one
// the OCR stand-in issued. The face check takes the portrait the front side's token was issued with
// and passes, as the face server stand-in decides, when that image is clear (mean brightness at
// least MIN_BRIGHTNESS) and the name and number given are those read from that card.
package com.jd.idcard.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.request.OcrServerStandIn;
import com.selroza.risk.jdcn.common.network.httpclient.INetworkCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardVerifier {
    private static final int MIN_BRIGHTNESS = 40;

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
        OcrServerStandIn.Front front = OcrServerStandIn.frontOf(token);
        Bitmap face = front == null ? null : BitmapFactory.decodeByteArray(front.image, 0, front.image.length);
        JSONObject data = new JSONObject().put("verifyId", token == null ? "" : token);
        int code;
        String msg;
        if (front == null) {
            code = 1160;
            msg = "凭证无效";
            data.put("promptMsg", "校验失败，请返回上层重试");
        } else if (face == null || brightness(face) < MIN_BRIGHTNESS) {
            code = 1;
            msg = "照片不清晰";
            data.put("promptMsg", "证件人像不清晰，请重新拍摄");
        } else if (!validIdNumber(idCard) || !idCard.equalsIgnoreCase(front.fields.get("idCard_No"))
                || !String.valueOf(name).equals(front.fields.get("idCard_Name"))) {
            code = 1;
            msg = "人脸与身份不一致";
        } else {
            code = 0;
            msg = "";
        }
        callback.networkResponse(0, new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
    }

    /** Mean luma (0..255) of the image, sampled. */
    private static int brightness(Bitmap image) {
        long sum = 0;
        int n = 0;
        int stepX = Math.max(1, image.getWidth() / 64), stepY = Math.max(1, image.getHeight() / 64);
        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgb = image.getPixel(x, y);
                sum += (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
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
