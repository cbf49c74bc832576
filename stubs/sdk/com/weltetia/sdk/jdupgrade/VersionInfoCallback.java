// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade): listener of an upgrade check.
package com.weltetia.sdk.jdupgrade;

public interface VersionInfoCallback {
    void onStart();

    void onSuccess(VersionInfo info);

    void onError();
}
