package com.velvafen.app.monitor.http.pojo;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.velvafen.mobile.android.module.uploadlibrary.util.Json;
import com.velvafen.app.monitor.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * http请求统一返回格式
 */
public class DaDaResponseBody {
    /** 请求返回状态ok */
    private static final String OK = "ok";
    /** 请求返回状态 ok 成功 fail 失败 */
    private String status;
    /** 返回失败错误码 */
    private String errorCode;
    /** 返回失败错误信息 */
    private String errorMsg;
    /** 返回成功数据 */
    private String content;
    
    /**
     * 失败构造对象
     * @param errorMsg 返回失败错误信息
     * @return DaDaResponseBody
     */
    public static DaDaResponseBody failed(String errorMsg){
        // Only status and errorMsg are set here. errorCode and content stay null, so isOk() is
        // false and getErrorCode() returns null.
        DaDaResponseBody responseBody = new DaDaResponseBody();
        responseBody.status = "fail";
        responseBody.errorMsg = errorMsg;
        return responseBody;
    }
    /**
     * 失败构造对象
     * @param errorCode 返回失败错误码
     * @param errorMsg 返回失败错误信息
     * @return DaDaResponseBody
     */
    public static DaDaResponseBody failed(String errorCode,String errorMsg){
        DaDaResponseBody responseBody = new DaDaResponseBody();
        responseBody.status = "fail";
        responseBody.errorCode = errorCode;
        responseBody.errorMsg = errorMsg;
        return responseBody;
    }
    /**
     * 失败构造对象
     * @param errorCode 返回失败错误码
     * @return DaDaResponseBody
     */
    public static DaDaResponseBody failedCode(String errorCode){
        // errorMsg stays null here, so getErrorMsg() falls back to its fixed default text.
        DaDaResponseBody responseBody = new DaDaResponseBody();
        responseBody.status = "fail";
        responseBody.errorCode = errorCode;
        return responseBody;
    }
    /**
     * 成功构造对象
     * @return DaDaResponseBody
     */
    public static DaDaResponseBody success(){
        DaDaResponseBody responseBody = new DaDaResponseBody();
        // This literal must equal OK, or isOk() would report a successful body as failed.
        responseBody.status = "ok";
        return responseBody;
    }
    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }
    /**
     * 获取 Content 解析出来当前类型对象
     * @param valueType 获取 Content 解析出来当前类型对象
     * @return <T> T
     */
    public <T> T getContentAs(Class<T> valueType) {
        try{
            // Only fastjson's JSONException is caught. A parse failure is logged and gives null,
            // so callers must check for null.
            return Json.fromJson(content, valueType);
        }catch(JSONException e){
            showDataFormatError(e);
            return null;
        }
    }
    /**
     * 获取 Content 解析出来当前类型对象集合
     * @param valueType 获取 Content 解析出来当前类型对象
     * @return List<T>
     */
    public <T> List<T> getContentAsList(Class<T> valueType) {
        try{
            return Json.fromJsons(content, valueType);
        }catch(JSONException e){
            e.printStackTrace();
            showDataFormatError(e);
            return null;
        }
    }
    /**
     * 获取 Content 解析出来的 JSONObject
     * @return JSONObject
     */
    public JSONObject getContentAsObject() {
        try{
            // Unlike the other getters, malformed content gives an empty JSONObject rather than
            // null.
            return new JSONObject(content);
        }catch(org.json.JSONException e){
            e.printStackTrace();
            showDataFormatError(e);
            return new JSONObject();
        }
    }
    /**
     * 获取 Content 里面的 child 字段 变成 当前对象
     * @param key 字段名
     * @param valueType
     * @return <T> T
     */
    public <T> T getContentChildAs(String key,Class<T> valueType) {
        try {
            JSONObject jObject = new JSONObject(content);
            // getString throws when the key is absent. A missing child field is therefore logged
            // as a format error, and the method returns null.
            String child = jObject.getString(key);
    	    return Json.fromJson(child, valueType);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
    	    showDataFormatError(e);
        } catch (JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }
    /**
     * 获取 Content
     * @param valueType
     * @return List<T>
     */
    public <T> List<T> getContentChildsAs(Class<T> valueType) {
        try{
            // This parses the whole content, the same as getContentAsList. No child field is
            // selected.
            return Json.fromJsons(content, valueType);
        }catch(JSONException e){
            e.printStackTrace();
            showDataFormatError(e);
            return null;
        }
    }
    /**
     * 获取 Content 里面的 child 字段 变成 当前对象集合
     * @param key 字段名
     * @param valueType
     * @return List<T>
     */
    public <T> List<T> getContentChildsAs(String key,Class<T> valueType) {
        try {
            JSONObject jObject = new JSONObject(content);
            // optString returns an empty string for an absent key. A missing field therefore
            // returns null quietly, without the format-error log.
            String datas = jObject.optString(key);
    	    if(!StringUtil.isEmpty(datas)){
    	        return Json.fromJsons(datas, valueType);
    	    }
            return null;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        } catch (JSONException e) {
            e.printStackTrace();
            showDataFormatError(e);
        }
        return null;
    }
    /**
     * 返回失败错误码
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }
    /**
     * 返回失败错误信息
     * @return the errorMsg
     */
    public String getErrorMsg() {
        // Never returns null. A body built by failedCode() or success() gets the fixed fallback
        // text.
        return errorMsg == null ? "未知错误" : errorMsg;
    }
    /**
     * 请求返回状态 ok 成功 fail 失败
     * @return the status
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * 当前请求是否成功
     * @return boolean
     */
    public boolean isOk(){
        // The constant comes first, so a null status reads as not ok instead of throwing.
        return OK.equals(status);
    }

    /**
     * 返回成功数据
     * @param content the content to set
     */
    public DaDaResponseBody setContent(String content) {
        // Setters return this, so a body can be built in one chained expression.
        this.content = content;
        return this;
    }
    /**
     * 返回失败错误码
     * @param errorCode the errorCode to set
     */
    public DaDaResponseBody setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
    /**
     * 返回失败错误信息
     * @param errorMsg the errorMsg to set
     */
    public DaDaResponseBody setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
    /**
     * 请求返回状态 ok 成功 fail 失败
     * @param status the status to set
     */
    public DaDaResponseBody setStatus(String status) {
        this.status = status;
        return this;
    }

    public void showDataFormatError(Exception e) {
        e.printStackTrace();
        Log.d("response", "数据解析出错！");
    }

}
