/*
 * Builds the parameter objects for click, API, exposure and page-view tracking events. Each public
 * create* override hands off to a private assemble method. That method creates the matching param
 * object and fills the shared fields through completeBaseInfo. It then sets the fields it does not
 * use to "" or null, serialises the action data with parseClickPar, and attaches the map from
 * generatorCustomMap. Subclasses supply the pin, the location and the custom map. The base class
 * stamps each event with the current time.
 */
package com.velvafen.liblog.jd

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.LocateLatLng
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.utils.JsonUtil
import com.weltetia.jdma.minterface.BaseEvent
import com.weltetia.jdma.minterface.ClickInterfaceParam
import com.weltetia.jdma.minterface.ExposureInterfaceParam
import com.weltetia.jdma.minterface.PvInterfaceParam

import java.util.HashMap

/**
 * @description 京东日志组装封装
 */
abstract class SimpleJDLogAssemble : JDLogAssembleInterface {

    /**
     * 组装点击/全链路日志公共部分
     * @param clickId 点击id
     * @param clickPar 点击信息和入参
     * @param currentPageClass 当前页面对象，用于获取页面名字
     * @param prePageName 上一页面名称
     * @param currentPageName 当前页面名称
     */
    private fun assembleClickLog(
        isClick: Boolean,
        clickId: String?,
        clickPar: JSONObject?,
        currentPageClass: Class<*>?,
        currentPageName: String?,
        prePageName: String?
    ): ClickInterfaceParam {
        // Click and API events share this builder; isClick only changes the LogType passed to
        // generatorCustomMap, so the two event kinds differ only in what the subclass puts in the
        // map.
        val clickInterface = ClickInterfaceParam()
        completeBaseInfo(clickInterface)
        clickInterface.event_id = clickId
        clickInterface.event_param = ""
        clickInterface.event_func = ""
        clickInterface.next_page_name = ""
        // page_name holds the page's fully qualified class name, or "" when no class is given,
        // while page_id carries the caller's page name string.
        clickInterface.page_name = currentPageClass?.name ?: ""
        clickInterface.page_param = null
        clickInterface.page_id = currentPageName
        clickInterface.sku_tag = ""
        clickInterface.sku = ""
        clickInterface.ord = ""
        clickInterface.shop = ""
        // Stays null when clickPar is null, because parseClickPar returns null rather than a
        // serialised empty object.
        clickInterface.jsonParam = parseClickPar(clickPar)
        // For example, createClickLog passes true and gets TYPE_CLICK, while createApiLog passes
        // false and gets TYPE_API.
        clickInterface.map = generatorCustomMap(
            logType = if (isClick) LogType.TYPE_CLICK else LogType.TYPE_API,
            clickId,
            clickPar,
            currentPageName,
            prePageName
        )
        return clickInterface
    }

    /**
     * 组装曝光日志参数
     * @param clickId 点击id
     * @param clickPar 点击信息和入参
     * @param currentPageClass 当前页面对象，用于获取页面名字
     * @param prePageName 上一页面名称
     * @param currentPageName 当前页面名称
     */
    private fun assembleEpLog(
        clickId: String?,
        clickPar: JSONObject?,
        currentPageClass: Class<*>?,
        currentPageName: String?,
        prePageName: String?
    ): ExposureInterfaceParam {
        // Exposure events fill the same kinds of data as clicks, but this param type names them
        // eventId, orderId and shopId instead of event_id, ord and shop.
        val epParam = ExposureInterfaceParam()
        completeBaseInfo(epParam)
        epParam.eventId = clickId
        epParam.eventParam = ""
        epParam.page_name = currentPageClass?.name ?: ""
        epParam.page_param = null
        epParam.page_id = currentPageName
        epParam.sku = ""
        epParam.orderId = ""
        epParam.shopId = ""
        epParam.jsonParam = parseClickPar(clickPar)
        epParam.map = generatorCustomMap(LogType.TYPE_EP, clickId, clickPar,currentPageName,prePageName)
        return epParam
    }

    /**
     * 组装pv
     */
    private fun assemblePvParam(
        clickPar: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ): PvInterfaceParam {
        // Page views have no event id, so generatorCustomMap receives null for clickId. The
        // serialised action data goes into page_param here rather than jsonParam, and lastPage
        // takes prePageName.
        val pvParam = PvInterfaceParam()
        completeBaseInfo(pvParam)
        pvParam.page_name = currentPageClass?.name ?: ""
        pvParam.lastPage = prePageName
        pvParam.lastPage_param = null
        // Load time is always reported as "0"; nothing here measures it.
        pvParam.loadTime = "0"
        pvParam.uct = ""
        pvParam.page_param = parseClickPar(clickPar)
        pvParam.page_id = curPageName
        pvParam.sku_tag = ""
        pvParam.click_url = ""
        pvParam.shp = ""
        pvParam.sku = ""
        pvParam.ord = ""
        pvParam.ref_event_id = ""
        pvParam.ref_event_param = ""
        pvParam.map = generatorCustomMap(LogType.TYPE_PV, null, clickPar, curPageName, prePageName)
        return pvParam
    }

    /**
     * 补充基础信息
     */
    private fun completeBaseInfo(baseEvent: BaseEvent) {
        // A null pin becomes "". A null location, or a null lat or lng inside it, becomes "0".
        // completeLatLg is called separately for each coordinate.
        baseEvent.pin = completePin() ?: ""
        baseEvent.lat = completeLatLg()?.lat?.toString() ?: "0"
        baseEvent.lon = completeLatLg()?.lng?.toString() ?: "0"
        // ctm is the epoch time in milliseconds at the moment the event is assembled, not when it
        // is sent.
        baseEvent.ctm = System.currentTimeMillis().toString()
        baseEvent.scene = ""
    }

    /**
     * 补充Pin
     */
    abstract fun completePin(): String?

    /**
     * 补充定位点
     */
    abstract fun completeLatLg(): LocateLatLng?


    /**
     * 生成自定义的Map日志部分
     * 说明： 在具体项目中，建议根据不同的log类型做不同的map补充
     * @param clickPar 点击自定义参数
     * @param clickId id,某些场景可能没有此参数
     * @param curPageName 当前页面名
     * @param prePageName 上一页面名
     */
    abstract fun generatorCustomMap(
        logType: LogType,
        clickId: String?,
        clickPar: JSONObject?,
        curPageName: String?,
        prePageName: String?
    ): HashMap<String, String>

    /**
     * 解析点击/全链路/pv的额外信息
     * @param clickPar 点击信息和入参
     */
    fun parseClickPar(clickPar: JSONObject?): String? {
        // Returns null for null input, so callers store null instead of a JSON string.
        return clickPar?.let {
            JsonUtil.toJsonString(it)
        }
    }

    /**
     * createClickLog and createApiLog pass the same arguments and differ only in the isClick flag.
     */
    override fun createClickLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ) = assembleClickLog(true, actionId, actionData, currentPageClass, curPageName, prePageName)


    override fun createApiLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    )= assembleClickLog(false, actionId, actionData, currentPageClass, curPageName, prePageName)


    override fun createEpLog(
        actionId: String?,
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    )= assembleEpLog(actionId, actionData, currentPageClass, curPageName, prePageName)

    /**
     * No action id is taken for page views; the remaining arguments are forwarded in the same
     * order assemblePvParam declares them.
     */
    override fun createPvLog(
        actionData: JSONObject?,
        currentPageClass: Class<*>?,
        curPageName: String?,
        prePageName: String?
    ) = assemblePvParam(actionData, currentPageClass, curPageName, prePageName)

}
