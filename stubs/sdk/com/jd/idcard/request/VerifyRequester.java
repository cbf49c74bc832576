// Stand-in for the ID card SDK's verify request to its OCR server (see OcrServerStandIn).
package com.jd.idcard.request;

import android.content.Context;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.entity.VerifyResult2;

import org.json.JSONException;

public class VerifyRequester {

    public VerifyResult2 verify(Context context, IDCardParams params, int cardType, byte[] jpeg, boolean isTimeOut) {
        return answer(params, cardType, jpeg, OcrServerStandIn.isJpeg(jpeg));
    }

    public VerifyResult2 verifyWithFlash(Context context, IDCardParams params, int cardType, byte[] front,
                                         byte[] flash, boolean isTimeOut) {
        return answer(params, cardType, front, OcrServerStandIn.isJpeg(front) && OcrServerStandIn.isJpeg(flash));
    }

    private VerifyResult2 answer(IDCardParams params, int cardType, byte[] image, boolean imageOk) {
        VerifyResult2 result = new VerifyResult2();
        result.type = cardType;
        if (!imageOk) {
            result.code = -4;
            result.trackCode = 1001;
            result.message = "图片无法识别，请重新拍摄";
            return result;
        }
        result.code = 0;
        result.token = OcrServerStandIn.issueToken(cardType, image);
        result.verifyId = result.token;
        try {
            result.info = OcrServerStandIn.ocrAnswer(cardType, result.verifyId);
        } catch (JSONException e) {
            result.code = -1;
        }
        return result;
    }
}
