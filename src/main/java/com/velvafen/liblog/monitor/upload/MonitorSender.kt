/*
 * Posts monitor data as a form with logType and the JSON text in logList, sent to one fixed url
 * using the shared monitor OkHttp client. postAsync reports through MonitorHttpCallback, and
 * postSync blocks and returns a DaDaResponseBody. Both paths build the request the same way. A
 * non-2xx status or a missing body counts as an error, and a parsed body that is not ok counts as
 * a failure.
 */
package com.velvafen.liblog.monitor.upload

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.http.NetWorkManager
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset

class MonitorSender(private val url: String) {


    /**
     * 创建基于OKHttp的请求
     */
    private fun generateRequest(
        url: String,
        monitorType: String,
        jsonData: JSONObject
    ): Request? {
        try {
            // The JSON is percent-encoded here and added with addEncoded, so FormBody does not
            // encode it a second time; logType is added unencoded and must already be form-safe.
            val encoded = URLEncoder.encode(JsonUtil.toJsonString(jsonData), "UTF-8")
            if (encoded!= null) {
                val formBody = FormBody.Builder(Charset.forName("UTF-8"))
                    .addEncoded("logType", monitorType).addEncoded("logList", encoded).build()
                return Request.Builder().url(url).post(formBody).build()
            }
        } catch (e: Exception) {
            // Any failure here, such as Request.Builder rejecting a malformed url, yields null.
            return null
        }
        return null
    }

    /**
     * 异步发送请求
     */
    fun postAsync(monitorType: String, jsonObject: JSONObject, callback: MonitorHttpCallback?) {
        PrintLog.printDebug("monitor 异步发送jsonData：", jsonObject)
        // If the request cannot be built or no monitor client exists, nothing is sent and the
        // callback is never called.
        val request = generateRequest(url, monitorType, jsonObject)
        if (request != null) {
            val client = NetWorkManager.instance.monitorClient
            val call = client?.newCall(request)
            call?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback?.onErr(e.message, jsonObject)
                }

                override fun onResponse(call: Call, response: Response) {
                    // A parse result that is null or not ok goes to onFail, so onFail may receive
                    // a null body.
                    if (response.isSuccessful  && response.body() != null) {
                        val responseBody = JsonUtil.fromJson(
                            response.body()?.string(),
                            DaDaResponseBody::class.java
                        )
                        if (responseBody != null && responseBody.isOk) {
                            callback?.onOk(responseBody)
                        } else {
                            callback?.onFail(responseBody, jsonObject)
                        }
                    } else {
                        // string() closes the body on the success path, so closing is only needed
                        // here on the error path.
                        response.body()?.close()
                        callback?.onErr("response is failed or response body is null", jsonObject)
                    }
                }
            })
        }
    }

    /**
     * 同步发送请求
     */
    fun postSync(monitorType: String, jsonObject: JSONObject) : DaDaResponseBody{
        PrintLog.printDebug("monitor 同步发送jsonData：", jsonObject)
        val request = generateRequest(url, monitorType, jsonObject)
        if (request != null) {
            return try {
                val client = NetWorkManager.instance.monitorClient
                // With no client, call and response are null, which falls into the else branch and
                // returns a failed body.
                val call = client?.newCall(request)
                // execute blocks the calling thread until the response arrives.
                val response = call?.execute()
                if(response?.isSuccessful == true && response.body()!=null){
                    JsonUtil.fromJson(
                        response.body()?.string(),
                        DaDaResponseBody::class.java
                    )
                }else{
                    response?.body()?.close()
                    PrintLog.printDebug("monitor 同步发送失败: ", "网络请求失败")
                    DaDaResponseBody.failed("网络请求失败")
                }
            } catch (e: Exception) {
                PrintLog.printDebug("monitor 同步发送失败: ", e.message)
                DaDaResponseBody.failed(e.message)
            }
        }
        // Reached only when generateRequest returned null.
        return DaDaResponseBody.failed("monitor generate request failed")
    }

}
