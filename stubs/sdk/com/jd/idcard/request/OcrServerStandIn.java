/*
 * Stand-in for the ID card SDK's OCR server (verify, recognize, thumbnail upload, identity check),
 * which can't be had. It keeps the tokens it issued and answers the OCR of a side with the fields
 * the engine stand-in (IDCardRecognizer) read from that side's captured frame, in the server's
 * answer form {code, msg, data:{idCardOcrInfo | idCardBackInfo:{...}, verifyId}}. It keeps the front side's image
 * and fields with the front's token for the face check (api.IdCardVerifier.verifyFace).
 */
package com.jd.idcard.request;

import com.jd.idcard.recognize.IDCardRecognizer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OcrServerStandIn {
    private static final Map<String, Integer> TOKENS = new ConcurrentHashMap<>();

    /** The front side's captured image (its portrait) and the fields read from it, by the front's token. */
    private static final Map<String, Front> FRONTS = new ConcurrentHashMap<>();

    public static final class Front {
        public final byte[] image;
        public final Map<String, String> fields;

        Front(byte[] image, Map<String, String> fields) {
            this.image = image;
            this.fields = fields;
        }
    }

    static String issueToken(int cardType, byte[] image) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, cardType);
        if (cardType == 1) {
            FRONTS.put(token, new Front(image, IDCardRecognizer.getInstance().lastFields(1)));
        }
        return token;
    }

    /** The front side the token was issued for, or null. */
    public static Front frontOf(String token) {
        return token == null ? null : FRONTS.get(token);
    }

    /** Side the token was issued for, or 0 when this server did not issue it. */
    public static int sideOf(String token) {
        Integer side = token == null ? null : TOKENS.get(token);
        return side == null ? 0 : side;
    }

    /** A JPEG starts with FF D8 and ends with FF D9. */
    static boolean isJpeg(byte[] data) {
        return data != null && data.length > 4 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8
                && (data[data.length - 2] & 0xff) == 0xff && (data[data.length - 1] & 0xff) == 0xd9;
    }

    static JSONObject ocrAnswer(int cardType, String verifyId) throws JSONException {
        JSONObject info = new JSONObject();
        for (Map.Entry<String, String> field : IDCardRecognizer.getInstance().lastFields(cardType).entrySet()) {
            info.put(field.getKey(), field.getValue());
        }
        JSONObject data = new JSONObject();
        data.put(cardType == 2 ? "idCardBackInfo" : "idCardOcrInfo", info);
        data.put("verifyId", verifyId);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", "");
        answer.put("data", data);
        return answer;
    }
}
