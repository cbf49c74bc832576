/*
 * Handles GeTui push callbacks. A new client id is passed to GeTuiManager for binding. Each
 * message payload is parsed twice: once into a PushMessage, and once as a generic JSONObject so
 * that its "hash" field can be copied into hashVal. A notification is then shown only when a
 * context is present, and any parse failure is printed and dropped.
 */
package com.rallevex.portalmobile.push

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTTransmitMessage
import com.rallevex.portalmobile.entity.PushMessage
import app.bootstrap.AnalyticsTracker
import app.bootstrap.LogUtil2
import app.push.GeTuiManager
import app.push.PushNotifier

class GeTuiService : GTIntentService() {

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        LogUtil2.logDebugChunked("push_log", "个推服务器token注册成功 $clientId")
        GeTuiManager.bindPortalPushService(clientId)
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        LogUtil2.logDebugChunked("push_log", "获取服务器端数据")
        AnalyticsTracker.trackPushReceived()
        val payload = msg?.payload
        if (payload != null) {
            try {
                val pushMsg = JSON.parseObject(payload, PushMessage::class.java)
                val jo = JSON.parse(payload, Feature.IgnoreNotMatch) as JSONObject
                pushMsg.hashVal = jo.getString("hash")
                if (context != null) {
                    PushNotifier.showPushNotification(context, pushMsg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
