// Stand-in for the ID card SDK's recognize request to its OCR server (see OcrServerStandIn).
package com.jd.idcard.request;

import android.content.Context;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.entity.RecognizeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecognizeRequester {

    public RecognizeResult recognize(Context context, String token, IDCardParams params, int cardType, boolean isTimeOut) {
        RecognizeResult result = new RecognizeResult();
        int side = OcrServerStandIn.sideOf(token);
        if (side == 0) {
            result.code = -1;
            result.message = "token无效";
            return result;
        }
        result.cardType = side;
        result.verifyId = token;
        try {
            result.info = OcrServerStandIn.ocrAnswer(side, token);
        } catch (JSONException e) {
            return result;
        }
        JSONObject back = result.info.optJSONObject("data").optJSONObject("idCardBackInfo");
        result.notOverdue = back == null || notOverdue(back.optString("validDate"));
        if (result.notOverdue) {
            result.code = 0;
        } else {
            result.code = -4;
            result.trackCode = 1002;
            result.message = "证件已过期";
        }
        return result;
    }

    /** "yyyy.MM.dd-yyyy.MM.dd" or "...-长期": the end is today or later. */
    private static boolean notOverdue(String validDate) {
        int dash = validDate.lastIndexOf('-');
        String end = dash < 0 ? "" : validDate.substring(dash + 1).trim();
        if (end.isEmpty() || end.equals("长期")) {
            return true;
        }
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        return end.compareTo(today) >= 0;
    }
}
