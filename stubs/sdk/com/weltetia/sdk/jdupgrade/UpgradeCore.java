// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade): its UI config; 0 and null mean "use
// the prompt's own look". The app sets none of it.
package com.weltetia.sdk.jdupgrade;

import com.weltetia.sdk.jdupgrade.inner.ui.TextStyle;

public class UpgradeCore {
    public static final UiConfig uiConfig = new UiConfig();

    public static class UiConfig {
        public int headerImageRes, contentBackgroundRes, dialogBackgroundRes;
        public int upgradeConfirmBackgroundRes, upgradeCancelBackgroundRes, installConfirmBackgroundRes, installCancelBackgroundRes;
        public TextStyle titleTextStyle, subtitleTextStyle, confirmTextStyle, cancelTextStyle;

        public int getHeaderImageRes() { return headerImageRes; }
        public int getContentBackgroundRes() { return contentBackgroundRes; }
        public int getDialogBackgroundRes() { return dialogBackgroundRes; }
        public int getUpgradeConfirmBackgroundRes() { return upgradeConfirmBackgroundRes; }
        public int getUpgradeCancelBackgroundRes() { return upgradeCancelBackgroundRes; }
        public int getInstallConfirmBackgroundRes() { return installConfirmBackgroundRes; }
        public int getInstallCancelBackgroundRes() { return installCancelBackgroundRes; }
        public TextStyle getTitleTextStyle() { return titleTextStyle; }
        public TextStyle getSubtitleTextStyle() { return subtitleTextStyle; }
        public TextStyle getConfirmTextStyle() { return confirmTextStyle; }
        public TextStyle getCancelTextStyle() { return cancelTextStyle; }
    }
}
