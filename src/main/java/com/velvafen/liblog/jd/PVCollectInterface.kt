package com.velvafen.liblog.jd

import android.app.Activity
import com.velvafen.liblog.base.entity.PageNameWrapper

/**
 * description :  用户外部设置PV信息接口 及自定义发送PV逻辑接口
 */
interface PVCollectInterface {

    /**
     * @param curPageName          当前页面名称
     * @param prePageName         前一个页面
     * @param activity               当前页面对应上下文
     * @param isCreate               true：onCreate  false：onResume
     * @return 用户自定义好的curPageName，  prePageName
     */
    fun setPageName(
        curPageName: String?,
        prePageName: String?,
        activity: Activity?,
        isCreate: Boolean
    ): PageNameWrapper?

    /*
    * 自定义发送PV
    * @param curPageName
    * @param prePageName
    *
    */
    fun sendPvLogWhenResume(curPageName: String?, prePageName: String?, activity: Activity?)
}
