// Stand-in: frame statistics of the ID card SDK's native OCR engine (see IDCardRecognizer).
package com.jd.idcard.recognize;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameInfo {
    /** Frames looked at since the last start; -1 when none. */
    public int frame_num = -1;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("frame_num", frame_num);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
