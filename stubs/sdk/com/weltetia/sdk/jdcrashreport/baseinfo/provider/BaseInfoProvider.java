// Stand-in for the crash report SDK's device info provider (com.weltetia.sdk.jdcrashreport), which
// no registry serves: the device facts a report carries.
package com.weltetia.sdk.jdcrashreport.baseinfo.provider;

import android.os.Build;

public class BaseInfoProvider {
    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
