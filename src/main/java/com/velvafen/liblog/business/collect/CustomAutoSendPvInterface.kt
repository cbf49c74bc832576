/*
 * These hooks let an app replace the default page-name tracking and automatic PV sending;
 * returning null from setPageName keeps the current names.
 */
package com.velvafen.liblog.business.collect

import android.app.Activity
import com.velvafen.liblog.base.entity.PageNameWrapper

/**
 * 自定义处理 PV 日志的组装
 */
interface CustomAutoSendPvInterface {
    fun setPageName(curPageName: String?, refPageName: String?, activity: Activity?, isCreate: Boolean): PageNameWrapper?
    fun sendPvLogWhenResume(curPageName: String?, refPageName: String?, activity: Activity?)
}
