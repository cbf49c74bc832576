/*
 * Hook that lets the host build the JDMA parameter objects for PV, click, API and exposure logs
 * from an action id, JSON data and page context. JDLogManager calls the matching method on each
 * send and sends an empty parameter object when the hook is missing or returns null.
 */
package com.velvafen.liblog.jd

import com.alibaba.fastjson.JSONObject
import com.weltetia.jdma.minterface.ClickInterfaceParam
import com.weltetia.jdma.minterface.ExposureInterfaceParam
import com.weltetia.jdma.minterface.PvInterfaceParam

/**
 * description :
 * 京东日志组装接口
 */
interface JDLogAssembleInterface {

    fun createPvLog(
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ): PvInterfaceParam?

    fun createClickLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ): ClickInterfaceParam?

    fun createApiLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ): ClickInterfaceParam?

    fun createEpLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ): ExposureInterfaceParam?
}
