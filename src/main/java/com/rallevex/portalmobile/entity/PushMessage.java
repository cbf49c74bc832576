/*
 * Push notification message that crosses component boundaries as a Parcelable and exposes its
 * content string as JSON. Reading and writing the Parcel must list the same six fields in the same
 * order: type, title, content, id, hashVal, pushId. getPushHash prefers hashVal and falls back to
 * hash. toString prints the parsed content, not the fields.
 */
package com.rallevex.portalmobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable {
    /**
     * Delegates to the Parcel constructor, which must mirror writeToParcel.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
    private int messageType;

    /**
     * String fields start as empty strings, so they read null only after a setter or a Parcel
     * passes null.
     */
    private String messageTitle = "";

    private String messageContent = "";

    private int id;

    private String hash = "";

    private String hashVal = "";

    private String pushId = "";

    private String msgBody = "";

    public PushMessage() {

    }

    /**
     * Reads in the exact order that writeToParcel writes; reordering either side shifts every
     * later value. hash and msgBody are not read, so they keep their empty-string initial values.
     */
    public PushMessage(Parcel in) {
        messageType = in.readInt();
        messageTitle = in.readString();
        messageContent = in.readString();
        id = in.readInt();
        hashVal = in.readString();
        pushId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses messageContent again on each call; content that is not JSON, such as "abc", is logged
     * and yields a new empty object.
     */
    public JSONObject getContentObject() {
        try {
            return new JSONObject(messageContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public String getHash() {
        return hash;
    }

    public String getHashVal() {
        return hashVal;
    }

    public int getId() {
        return id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    /**
     * Example: with hashVal "" and hash "x" this returns "x"; TextUtils.isEmpty treats a null
     * hashVal as empty too.
     */
    public String getPushHash() {
        if (!TextUtils.isEmpty(hashVal)) {
            return hashVal;
        }
        return hash;
    }

    public String getPushId() {
        return pushId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHashVal(String hashVal) {
        this.hashVal = hashVal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * A message whose content is not JSON prints as {}.
     */
    @Override
    public String toString() {
        return getContentObject().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
        dest.writeString(messageTitle);
        dest.writeString(messageContent);
        dest.writeInt(id);
        dest.writeString(hashVal);
        dest.writeString(pushId);
    }

    /**
     * Holds content, icon and url. Only getContent guards against null: it stores and returns an
     * empty string in that case, while icon and url may read null.
     */
    public static class UrlContent {

        private String content;
        private String icon;
        private String url;


        public String getContent() {
            if (content == null) {
                content = "";
            }
            return content;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
