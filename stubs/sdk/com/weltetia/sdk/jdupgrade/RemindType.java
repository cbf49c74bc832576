// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade): which prompt a RemindView shows.
package com.weltetia.sdk.jdupgrade;

public enum RemindType {
    UPGRADE_REMIND,
    INSTALL_REMIND
}
