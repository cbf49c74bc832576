/*
 * Callback that receives an error code and message whenever JDLogManager setup or sending fails.
 */
package com.velvafen.liblog.jd

interface JDLogFailedMonitor {

    /**
     * 日志发送失败
     */
    fun onFailed(clickId: String?, errorMsg: String?)

}
