/*
 * Serializable holder for one alert: title, body, link, creation time, forced flag, popup id and a
 * list of view locations. The TYPE_ constants are string codes of the same kind as msgType. This
 * class never compares them itself.
 */
package com.rallevex.portalmobile.entity;

import java.io.Serializable;
import java.util.List;

public class PullAlertItem implements Serializable {

    public static final String TYPE_CLOSABLE = "0";
    public static final String TYPE_NO_CLOSEABLE = "1";
    public static final String TYPE_LINK = "3";
    public static final String TYPE_NOTIFY = "6";


    private String createTime;
    /**
     * Kept as a string, not a boolean, so callers decide how to read it; it is null until set.
     */
    private String isForced;
    private String linkUrl;
    private String msgBody;
    private String msgTitle;
    private String msgType;
    /**
     * A boxed Long, so a missing id reads as null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Long popupId;
    /**
     * The setter stores the given list reference with no copy, and the field may be null.
     */
    private List<Integer> viewLocation;

    public String getCreateTime() {
        return createTime;
    }

    public String getIsForced() {
        return isForced;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgType() {
        return msgType;
    }

    public Long getPopupId() {
        return popupId;
    }

    public List<Integer> getViewLocation() {
        return viewLocation;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIsForced(String isForced) {
        this.isForced = isForced;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setPopupId(Long popupId) {
        this.popupId = popupId;
    }

    public void setViewLocation(List<Integer> viewLocation) {
        this.viewLocation = viewLocation;
    }

}
