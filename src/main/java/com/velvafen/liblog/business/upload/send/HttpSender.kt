/*
 * Turns stored log entities into a JSON array and posts it as a URL-encoded form to the configured
 * log endpoint. assembleData prepares the payload. postAsync and postSync both build the request
 * through generateRequest, which uses a caller-supplied field map when it is non-empty and
 * otherwise falls back to the default logType and logList fields. postAsync reports through
 * LogUploadCallBack from OkHttp's callback thread. postSync blocks and returns a DaDaResponseBody,
 * turning request failures into a failed body.
 */
package com.velvafen.liblog.business.upload.send

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.http.NetWorkManager
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.business.upload.LogUploadCallBack
import com.velvafen.liblog.business.upload.RequestBodyBuildInterface
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

/**
 * 发送数据到服务器
 */
class HttpSender(private val url: String?,private var actionDataKey:String?=null, internal var requestBodyBuild: RequestBodyBuildInterface?) {

    /**
     * requestBodyBuild is read on every call, so a builder set later through setRequestBodyBuild
     * takes effect on the next request.
     */
    private fun generateRequest(url: String, jsonData: String?): Request {
        val formBodyBuilder = FormBody.Builder(Charset.forName("UTF-8"))
        var body:Map<String,String>?=null
        if (requestBodyBuild!=null){
            requestBodyBuild?.let {
                body=  it.createPostBody(jsonData)
            }
        }
        // A null or empty map from the builder falls back to the two default fields. A non-empty
        // map replaces them entirely, so it must carry the log data itself.
        if (body.isNullOrEmpty()){
            formBodyBuilder.add("logType", "dada_app_point_log").add("logList", jsonData)
        }else{
            body?.entries?.forEach{
                entry ->  formBodyBuilder.add(entry.key, entry.value)
            }
        }
        return Request.Builder().url(url).post(formBodyBuilder.build()).build()
    }

    /**
     * 将logEntities组装成jsondata,格式：[{action_id:'', action_data:{},...},{},...]
     * @param logEntities 本地数据库看日志实体列表
     * @param uploadCountIncrement uploadCount递增值
     */
    internal fun assembleData(logEntities: List<AppLogEntity>, uploadCountIncrement: Int = 0): String {
        val list = ArrayList<JSONObject>()
        for (logEntity in logEntities) {

            // Entities whose jsonData does not parse into an object are skipped, so the array can
            // be shorter than logEntities.
            var logJsonObj = JsonUtil.toJsonObj(logEntity.jsonData)
            if (logJsonObj != null) {
                var actionDataJsonObj: JSONObject = JSONObject()
                // The value under actionDataKey becomes the object that receives logId and
                // uploadCount. A value that parses as an object is used as is, any other value is
                // wrapped as {actionDataKey: value}, and a missing key yields a new empty object.
                // Example: action_data "abc" becomes {action_data: "abc", logId, uploadCount}.
                logJsonObj.get(actionDataKey)?.let { data ->
                    JsonUtil.toJsonObj(data.toString())?.let {
                        actionDataJsonObj = it
                    }?:actionDataJsonObj.put(actionDataKey,data)
                }
                actionDataJsonObj["logId"] = logEntity.logId
                // Example: a stored uploadCount of 2 with an increment of 1 is sent as 3; the
                // entity itself is left unchanged here.
                actionDataJsonObj["uploadCount"] = logEntity.uploadCount + uploadCountIncrement
                logJsonObj[actionDataKey] = actionDataJsonObj
                list.add(logJsonObj)
            }
        }
        return JsonUtil.toJsonString(list)

    }

    /**
     * 上传
     * @param jsonData 上传数据，格式：[{action_id:'', action_data:{},...},{},...]
     * @param logUploadCallBack 接口回调
     */
    internal fun postAsync(jsonData: String?, logUploadCallBack: LogUploadCallBack?) {
        // Validation failures reach onError on the caller's thread, before any request is made.
        if (TextUtils.isEmpty(url)) {
            logUploadCallBack?.onError("url或者path为空", jsonData)
            return
        }
        if (jsonData == null) {
            logUploadCallBack?.onError("数据为空", jsonData)
            return
        }
        PrintLog.printDebug("异步发送jsonData：",jsonData)
        val call = NetWorkManager.instance.logClient?.newCall(generateRequest(url!!, jsonData))
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logUploadCallBack?.onError(e.message, jsonData)
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads and closes the body. A body that is unparsable or not ok goes to
                // onFailed, which can therefore receive null.
                if (response.isSuccessful && response.body() != null) {
                    val daResponseBody = JsonUtil.fromJson(response.body()?.string(), DaDaResponseBody::class.java)
                    if (daResponseBody != null && daResponseBody.isOk) {
                        logUploadCallBack?.onSuccess(daResponseBody, jsonData)
                    } else {
                        logUploadCallBack?.onFailed(daResponseBody, jsonData)
                    }
                } else {
                    if (!response.isSuccessful) {
                        logUploadCallBack?.onError("网络请求失败", jsonData)
                    } else if (response.body() == null) {
                        logUploadCallBack?.onError("response body 为空", jsonData)
                    }
                    // Closed here because this branch never reads the body.
                    response.body()?.close()

                }
            }
        })

    }

    /**
     * 上传
     * @param jsonData 上传数据，格式：{action_id:'', action_data:{},...}
     */
    internal fun postSync(jsonData: String?): DaDaResponseBody {
        // Validation failures use the one-argument failed, unlike the network failures below,
        // which pass true as the last argument.
        if (TextUtils.isEmpty(url)) {
            return DaDaResponseBody.failed("url或者path为空")
        }
        if (jsonData == null) {
            return DaDaResponseBody.failed("数据为空")
        }
        val call:Response?
        try {

            PrintLog.printDebug("同步发送jsonData：",jsonData)
            // execute blocks the calling thread, so postSync must not run on the Android main
            // thread.
            call = NetWorkManager.instance.logClient?.newCall(generateRequest(url!!, jsonData))?.execute()
            if (call!=null && call.isSuccessful && call.body() != null) {
                return  JsonUtil.fromJson(call.body()?.string(), DaDaResponseBody::class.java)
            } else {
                PrintLog.printDebug("同步发送失败: ","网络请求失败")
                return if (call==null){
                    DaDaResponseBody.failed("response is null",true)
                }else{
                    call.body()?.close()
                    // For a non-2xx response, the status code and message go into the failed body;
                    // for example, code 500 becomes "500".
                    DaDaResponseBody.failed(call.code().toString(),call.message(),true)
                }
            }
        } catch (e: Exception) {
            PrintLog.printDebug("同步发送失败: ",e.message)
            // IOException from execute, and any other exception raised in the block, ends here
            // instead of propagating to the caller.
            return DaDaResponseBody.failed(e.message,true)
        }


    }
}
