/*
 * This base class routes API, click and EP logs to a single createLog, ignoring the page names. It
 * does not implement createPvLog, so a concrete subclass must supply both that method and
 * createLog.
 */
package com.velvafen.liblog.business.collect

import com.alibaba.fastjson.JSONObject

/**
 * APP侧接口实现简易实现类
 */
abstract class SimpleAppLogBuilder : AppLogBuilderInterface {

        override fun createApiLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject? = createLog(actionId, actionData)

        override fun createClickLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject? = createLog(actionId, actionData)

        override fun createEpLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject? = createLog(actionId, actionData)

    /**
     * 创建日志通用接口
     */
    abstract fun createLog(actionId: String?, actionData: JSONObject?): JSONObject?
}
