/*
 * Declares the contract that builds JSON log bodies for API, page-view (PV), click and EP events
 * from an action ID, action data and page names.
 */
package com.velvafen.liblog.business.collect

import com.alibaba.fastjson.JSONObject

interface AppLogBuilderInterface {
    fun createApiLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject?
    fun createPvLog(curPageName: String?, refPageName: String?, actionData: JSONObject?): JSONObject?
    fun createClickLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject?
    fun createEpLog(actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject?
}
