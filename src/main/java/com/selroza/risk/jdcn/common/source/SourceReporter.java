/*
 * Forwards tracking events to SourceTracker. report copies every entry of a Bundle into a JSON
 * string and takes the source name and project version from two reserved keys. It also attaches a
 * JSON description of the device terminal. The set methods store a value in a process-wide static
 * field, and the reset methods clear it.
 */
package com.selroza.risk.jdcn.common.source;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selroza.risk.jdcn.common.utils.FsBaseInfoUtils;

import source.tracker.report.api.SourceTracker;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceReporter {

    private static String sourceId;

    private static String projectVersion;

    private static String channelName;

    private static final String sourceProjVersionKey = "source_proj_version";

    private static final String sourceNameKey = "source_name";

    public static void report(Context context, String actionName, Bundle bundle) {
        // A null bundle reports nothing.
        if (bundle == null) {
            return;
        }
        Set<String> strings = bundle.keySet();
        JSONObject jsonObject = new JSONObject();
        for (String key : strings) {
            Object value = bundle.get(key);
            // A value org.json rejects, such as a non-finite double, throws for that key only; the
            // key is skipped and the rest are still sent.
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These two keys are also copied into the payload above; when they are absent or null, the
        // literal string "null" is passed.
        String sourceName = bundle.getString(sourceNameKey, "null");
        String sourceProjVersion = bundle.getString(sourceProjVersionKey, "null");
        Bundle reserveBundle = new Bundle();
        // The reserve bundle carries only the terminal description.
        reserveBundle.putString("terminalSource", buildTerminalInfo());
        SourceTracker.report(context, sourceName, sourceProjVersion, actionName, jsonObject.toString(), reserveBundle);
    }

    public static void resetProjectVersion(String version, Bundle bundle) {

        // Clears only a non-empty value; an empty string is left in place. The channel and source
        // id resets below follow the same rule.
        if (!TextUtils.isEmpty(projectVersion)) {
            projectVersion = null;
        }

    }

    public static void setProjectVersion(Context context, String version, Bundle bundle) {
        // Overwrites any earlier value, including with null.
        projectVersion = version;
    }


    public static void setChannelName(Context context, String channelName, Bundle bundle) {
        SourceReporter.channelName = channelName;
    }

    public static void resetChannelName(Context context, String channelName, Bundle bundle) {
        if (!TextUtils.isEmpty(SourceReporter.channelName)) {
            SourceReporter.channelName = null;
        }
    }

    public static void setSourceId(Context context, String networksourceId, Bundle bundle) {
        sourceId = networksourceId;
    }

    public static void resetSourceId(Context context, String networkSourceId, Bundle bundle) {
        if (!TextUtils.isEmpty(sourceId)) {
            sourceId = null;
        }
    }


    private static String buildTerminalInfo() {
        JSONObject json = new JSONObject();
        // If a put throws, the catch lets the method return the fields added before it.
        try {
            json.put("s_terminal", "android_mobile");
            json.put("s_system_version", FsBaseInfoUtils.getAndroidSDKVersion());
            json.put("s_model", FsBaseInfoUtils.getModel());
            json.put("s_manufacture", FsBaseInfoUtils.getManufacture());
            json.put("s_ABIS", cpuAbiList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String buildSourceActionJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source_action", "android_mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    // Comma-separated list of the device's supported ABIs
    private static String cpuAbiList() {

        // The returned list can be empty.
        StringBuffer abListStr = new StringBuffer();
        try {
            // Before Lollipop the two legacy fields are joined: "armeabi-v7a" and "armeabi" give
            // "armeabi-v7a,armeabi", and an empty second ABI adds nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String CPU_ABI = Build.CPU_ABI;
                if (CPU_ABI != null && CPU_ABI.length() > 0) {
                    abListStr.append(CPU_ABI);
                }

                String CPU_ABI2 = Build.CPU_ABI2;
                if (CPU_ABI2 != null && CPU_ABI2.length() > 0) {
                    abListStr.append(",");
                    abListStr.append(CPU_ABI2);
                }
            } else {
                String[] abiArray = Build.SUPPORTED_ABIS;
                if (abiArray != null && abiArray.length > 0) {
                    for (String abi : abiArray) {
                        abListStr.append(abi + ",");
                    }
                    // Each ABI was appended with a trailing comma, so the last character is
                    // removed: ["arm64-v8a","armeabi-v7a"] gives "arm64-v8a,armeabi-v7a". The
                    // length check above keeps this from running on an empty buffer.
                    abListStr.deleteCharAt(abListStr.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed, and the part of the list built so far is returned.
            ;
        }

        return abListStr.toString();
    }
}
