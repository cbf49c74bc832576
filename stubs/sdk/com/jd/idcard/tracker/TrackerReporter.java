// Stand-in for the ID card SDK's tracking upload (its tracking server can't be had): events are
// written to the log.
package com.jd.idcard.tracker;

import android.content.Context;

import com.jd.idcard.entity.IDCardParams;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.LinkedHashMap;

public class TrackerReporter {

    public static void track(Context context, String event, String page, IDCardParams params,
                             LinkedHashMap<String, Object> values) {
        JDCNLogUtils.d("TrackerReporter", page + "/" + event + " " + values);
    }
}
