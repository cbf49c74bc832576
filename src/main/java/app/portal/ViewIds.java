/*
 * Copies view ids from the app's R class into public static final ints, so Java and Kotlin code
 * can refer to them by these names. Each value is exactly the R.id named on the right. Some names
 * differ from their resource name in case or in wording, so look up the resource by the right-hand
 * side.
 */
package app.portal;

import com.rallevex.portalmobile.R;

/**
 * View ids of the app screens and dialogs, taken from R.
 */
public final class ViewIds {
  /**
   * Named RbDefault, but it holds the id radio_message, so it refers to the same view as that
   * resource.
   */
  public static final int RbDefault = R.id.radio_message;
  /**
   * Upper-camel names here map to snake_case resources: RgTab is rg_tab and TvMsgCount is
   * tv_msg_count.
   */
  public static final int RgTab = R.id.rg_tab;
  public static final int TvMsgCount = R.id.tv_msg_count;
  public static final int aboutRow = R.id.aboutRow;
  public static final int alertCancel = R.id.alertCancel;
  public static final int alertConfirm = R.id.alertConfirm;
  public static final int alertContainer = R.id.alertContainer;
  public static final int alertContent = R.id.alertContent;
  public static final int alertTitle = R.id.alertTitle;
  public static final int areaCode853Button = R.id.areaCode853Button;
  public static final int areaCode86Button = R.id.areaCode86Button;
  public static final int backButton = R.id.backButton;
  public static final int cancelButton = R.id.cancelButton;
  public static final int cardDebugEntry = R.id.cardDebugEntry;
  public static final int companyList = R.id.companyList;
  public static final int confirmButton = R.id.confirmButton;
  public static final int currentCompanyName = R.id.currentCompanyName;
  public static final int currentHostText = R.id.currentHostText;
  public static final int defaultHostButton = R.id.defaultHostButton;
  public static final int emptyText = R.id.emptyText;
  public static final int emptyView = R.id.emptyView;
  public static final int hostInput = R.id.hostInput;
  public static final int hostList = R.id.hostList;
  public static final int ivBack = R.id.ivBack;
  public static final int ivClose = R.id.ivClose;
  /**
   * These three selected-ids follow the same naming pattern as llNdev, llOnline and llQa below.
   */
  public static final int ivNdevSelected = R.id.ivNdevSelected;
  public static final int ivOnlineSelected = R.id.ivOnlineSelected;
  public static final int ivQaSelected = R.id.ivQaSelected;
  public static final int llCurrentHost = R.id.llCurrentHost;
  public static final int llH5Sandbox = R.id.llH5Sandbox;
  public static final int llMonitorLog = R.id.llMonitorLog;
  public static final int llNdev = R.id.llNdev;
  public static final int llOnline = R.id.llOnline;
  public static final int llQa = R.id.llQa;
  public static final int llSwitchHost = R.id.llSwitchHost;
  public static final int llTestH5 = R.id.llTestH5;
  public static final int logoutRow = R.id.logoutRow;
  public static final int nameView = R.id.nameView;
  public static final int phoneView = R.id.phoneView;
  public static final int roleRecycler = R.id.roleRecycler;
  public static final int skipView = R.id.skipView;
  public static final int statusBarView = R.id.statusBarView;
  public static final int tvCheckUpdate = R.id.tvCheckUpdate;
  public static final int tvCodeToPhone = R.id.tvCodeToPhone;
  public static final int tvCountDown = R.id.tvCountDown;
  public static final int tvRecordQuery = R.id.tvRecordQuery;
  public static final int tvVersion = R.id.tvVersion;
  public static final int upgradeCancel = R.id.upgradeCancel;
  public static final int upgradeConfirm = R.id.upgradeConfirm;
  public static final int upgradeMessage = R.id.upgradeMessage;
  public static final int upgradeTitle = R.id.upgradeTitle;
  public static final int verificationCodeView = R.id.verificationCodeView;
}
