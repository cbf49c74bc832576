package com.jd.idcard.constant;

import com.jd.idcard.recognize.IDCardResult;

import org.json.JSONArray;

import java.util.List;

/**
 * Names and formats of the scan's tracking events.
 */
public class TrackerConstants {

    public static String formatResults(List<IDCardResult> results) {
        JSONArray array = new JSONArray();
        if (results != null) {
            for (IDCardResult result : results) {
                array.put(result.toJson());
            }
        }
        return array.toString();
    }

    /** Page of a side: 1 front, 2 back. */
    public static String pageId(int cardType) {
        return cardType == 2 ? "ocr_back" : "ocr_front";
    }
}
