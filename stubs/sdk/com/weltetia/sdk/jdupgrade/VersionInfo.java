// Stand-in for the upgrade SDK (com.weltetia.sdk.jdupgrade, served by no registry): the version
// found by an upgrade check.
package com.weltetia.sdk.jdupgrade;

import org.json.JSONObject;

public class VersionInfo {
    /** The server's state code (300 when it could not be read). */
    public int state;
    public long size;
    public String version;
    public String build;
    public String url;
    public String urlMd5;
    public String fileMd5;
    public String installTitle;
    public String installText;
    public String installConfirm;
    public String installCancel;
    public String downloadTitle;
    public String downloadText;
    public String downloadConfirm;
    public String downloadCancel;
    public JSONObject customize;
}
