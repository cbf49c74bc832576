// Stand-in for the analytics SDK's send calls (jdma), which no registry serves (nor its collection
// server): an event is accepted when the SDK was started with a site id and written to the log when
// logging is on.
package com.weltetia.jdma;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.weltetia.jdma.minterface.BaseEvent;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.ExposureInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;

public class JDMaInterface {
    public static boolean sendClickData(Context context, String pin, ClickInterfaceParam param) {
        return send("click", param);
    }

    public static boolean sendExposureData(Context context, String pin, ExposureInterfaceParam param) {
        return send("exposure", param);
    }

    public static boolean sendPvData(Context context, String pin, PvInterfaceParam param) {
        return send("pv", param);
    }

    private static synchronized boolean send(String type, BaseEvent event) {
        JDMAConfig config = JDMA.config;
        if (config == null || config.siteId == null || config.siteId.isEmpty() || event == null) {
            return false;
        }
        String text = type + " " + JSON.toJSONString(event);
        if (JDMA.showLog) {
            Log.d("JDMA", text);
        }
        return true;
    }
}
