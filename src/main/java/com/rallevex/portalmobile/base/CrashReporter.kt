/*
 * Chooses the crash report mode from the process name. A name containing a colon, as Android gives
 * secondary processes, selects CUSTOM; the main process or a null name selects DEFAULT.
 */
package com.rallevex.portalmobile.base

import com.blankj.utilcode.util.ProcessUtils
import com.weltetia.sdk.jdcrashreport.JDCrashReportConfig

class CrashReporter : JDCrashReportConfig.CustomCrashReporter {
    override fun customReportCrash(crashType: String, crashInfo: String) {

    }

    override fun getReportMode(crashType: String, crashInfo: String): JDCrashReportConfig.ReportMode {
        return if (ProcessUtils.getCurrentProcessName() != null && ProcessUtils.getCurrentProcessName().contains(":")) {
            JDCrashReportConfig.ReportMode.CUSTOM
        } else {
            JDCrashReportConfig.ReportMode.DEFAULT
        }
    }
}
