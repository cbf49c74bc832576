// Stand-in: per-frame result of the ID card SDK's native OCR engine (see IDCardRecognizer).
package com.jd.idcard.recognize;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardResult {
    /** Side seen: 1 front, 2 back, 0 none. */
    public int cardType;
    public int state;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("cardType", cardType);
            json.put("state", state);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
