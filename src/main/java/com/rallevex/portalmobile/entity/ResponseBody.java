/*
 * Wraps a server response: a status, a raw content string, an error code and message, and an
 * in-memory cache object. Static factories build failed or successful bodies, and isOk checks for
 * the status "ok". The getContent methods parse the content on demand with GsonUtils or org.json.
 * Caught parse failures are logged, shown as a toast through showDataFormatError, and turned into
 * a null or empty result instead of being thrown.
 */
package com.rallevex.portalmobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;

import app.bootstrap.ToastHelper;
import lib.json.parse.core.GsonUtils;

import java.util.List;

import org.json.JSONObject;

/*
 * 请求返回响应体解析
 */
public class ResponseBody implements Parcelable {
    /**
     * Delegates to the Parcel constructor, whose read order matches writeToParcel.
     */
    public static final Parcelable.Creator<ResponseBody> CREATOR = new Creator<ResponseBody>() {
        @Override
        public ResponseBody createFromParcel(Parcel source) {
            return new ResponseBody(source);
        }

        @Override
        public ResponseBody[] newArray(int size) {
            return new ResponseBody[size];
        }
    };
    private static final String OK = "ok";
    private String status;

    private String content;

    private String errorCode;

    private String errorMsg;

    /**
     * Held only in memory: writeToParcel skips it, so a parcelled copy has a null cache.
     */
    private Object cache;

    public ResponseBody() {

    }

    public ResponseBody(Parcel in) {
        status = in.readString();
        content = in.readString();
        errorCode = in.readString();
        errorMsg = in.readString();
    }

    /**
     * 返回请求失败的实例
     *
     * @param errorMsg 错误消息
     * @return 请求失败的返回实例
     */
    public static ResponseBody failed(String errorMsg) {
        // Sets the status to "fail", which isOk rejects, and leaves errorCode null.
        ResponseBody body = new ResponseBody();
        body.status = "fail";
        body.errorMsg = errorMsg;
        return body;
    }

    public static ResponseBody failed(String errorCode, String errorMsg) {
        ResponseBody body = new ResponseBody();

        body.status = "fail";
        body.errorCode = errorCode;
        body.errorMsg = errorMsg;

        return body;
    }

    public static ResponseBody failedCode(String errorCode) {
        ResponseBody body = new ResponseBody();
        body.status = "fail";
        body.errorCode = errorCode;
        return body;
    }

    // 请求成功不带对象
    public static ResponseBody success() {
        // Content stays null, so the parsing getters will fail or return null on this body.
        ResponseBody body = new ResponseBody();
        body.status = OK;
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Object getCache() {
        return cache;
    }

    public String getContent() {
        return content;
    }

    /**
     * Only fastjson's JSONException is caught; any other exception from GsonUtils reaches the
     * caller.
     */
    public <T> T getContentAs(Class<T> clz) {
        try {
            return GsonUtils.fromJson(content, clz);
        } catch (JSONException e) {
            showDataFormatError(e);
        }
        return null;
    }

    public <T> List<T> getContentAsList(Class<T> clz) {
        try {
            return GsonUtils.fromJsonList(content, clz);
        } catch (JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }

    /**
     * On a parse failure the user sees a toast and an empty object comes back, so callers cannot
     * tell a failure from an empty body.
     */
    public JSONObject getContentAsObject() {
        try {
            return new JSONObject(content);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return new JSONObject();
    }

    /**
     * getString throws for a missing or null key, which is caught, shown as a toast and turned
     * into null. For example, content {"a":1} with child "b" returns null. A nested object is
     * turned into its JSON text before GsonUtils parses it.
     */
    public <T> T getContentChildAs(String child, Class<T> clz) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String childContent = jsonObject.getString(child);
            return GsonUtils.fromJson(childContent, clz);
        } catch (JSONException | org.json.JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }

    /**
     * Same behaviour as getContentAsList; the content must be a JSON array, not an object.
     */
    public <T> List<T> getContentChildsAs(Class<T> clz) {
        try {
            return GsonUtils.fromJsonList(content, clz);
        } catch (JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }

    /**
     * optString gives "" for a missing key. A missing child therefore returns null quietly with no
     * toast, unlike getContentChildAs.
     */
    public <T> List<T> getContentChildsAs(String child, Class<T> clz) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String childContent = jsonObject.optString(child);
            if (!TextUtils.isEmpty(childContent)) {
                return GsonUtils.fromJsonList(childContent, clz);
            }
            return null;
        } catch (JSONException | org.json.JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        // Only null is replaced with the fixed message; an empty string is returned as it is.
        return errorMsg == null ? "未知错误" : errorMsg;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The match is exact and case-sensitive: a null status, or the "fail" set by the factories,
     * gives false.
     */
    public boolean isOk() {
        return OK.equals(status);
    }

    public void setCache(Object cache) {
        this.cache = cache;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 数据解析错误
     */
    public void showDataFormatError(Exception e) {
        e.printStackTrace();
        ToastHelper.showCenterToast("数据解析出错！");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(content);
        dest.writeString(errorCode);
        dest.writeString(errorMsg);
    }
}
