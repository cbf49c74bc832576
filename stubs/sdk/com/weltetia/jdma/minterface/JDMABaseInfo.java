// Stand-in for the analytics SDK (jdma), which no registry serves: the device facts the app supplies.
package com.weltetia.jdma.minterface;

public interface JDMABaseInfo {
    String getDeviceModel();

    String getDeviceBrand();

    int getOsVersionInt();

    String getOsVersionName();

    String getSimOperator();

    String getScreenSize();

    String getAndroidId();
}
