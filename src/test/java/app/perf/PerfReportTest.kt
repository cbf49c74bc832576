/*
 * Calls MonitorReporter.reportMonitor, then polls the launcher app's server, whose perfReports
 * array collects what the monitor posted. Reports are matched by the bizMonitor_eventName in their
 * data. One test checks the fields of a small report, and that an oversized one arrives only as a
 * 1209030 size record. The other turns the monitor off through PerfMonitor's enabled supplier, and
 * checks that nothing arrives until it is back on.
 */
package app.perf

import app.logging2.MonitorReporter
import app.logging2.TrackConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.rallevex.portalmobile.base.StartHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.PortalStubServer

/**
 * Monitor events that the JD business channel (on by default) hands to the performance monitor,
 * which asks the stand-in for its rule and reports there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class PerfReportTest {
    private fun reports(server: PortalStubServer, eventName: String): List<JSONObject> {
        val all = server.data().getJSONArray("perfReports")
        // Copying under the array's lock gives the caller a snapshot it can read while reports
        // keep arriving.
        synchronized(all) {
            // A report without a data object yields a null event name and is filtered out.
            return all.map { it as JSONObject }
                .filter { it.getJSONObject("data")?.getString("bizMonitor_eventName") == eventName }
        }
    }

    private fun waitFor(server: PortalStubServer, eventName: String): JSONObject {
        // Polls every 20 ms for up to 10 s, then fails naming the event.
        val end = System.currentTimeMillis() + 10_000
        while (reports(server, eventName).isEmpty()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no report $eventName")
            Thread.sleep(20)
        }
        // The earliest matching report is returned when there are several.
        return reports(server, eventName)[0]
    }

    @Test
    fun customReportReachesTheServerAndOneOverTheCapIsReplacedBySizeOnlyRecord() {
        val server = StartHost.server!!
        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107011, "face check failed")
        val report = waitFor(server, "1107011")
        val data = report.getJSONObject("data")
        assertEquals("521", data.getString("chId"))
        assertEquals("24", data.getString("typeId"))
        assertEquals("face check failed", data.getString("actionData"))
        assertEquals("178", report.getJSONObject("common").getString("appId"))

        // 11 * 1024 = 11264 characters, above the 10 * 1024 = 10240 that the dataSize check below
        // uses.
        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107012, "x".repeat(11 * 1024))
        val sizeOnly = waitFor(server, "1209030").getJSONObject("data")
        val actionData = JSON.parseObject(sizeOnly.getString("actionData"))
        assertEquals("1107012", actionData.getString("actionId"))
        assertTrue(actionData.getIntValue("dataSize") > 10 * 1024)
        // Gives any late report of the oversized event 300 ms to show up before asserting none
        // did.
        Thread.sleep(300)
        assertTrue(reports(server, "1107012").isEmpty())
    }

    @Test
    fun nothingIsReportedWhileTheAppSwitchesTheMonitorOff() {
        val server = StartHost.server!!
        PerfMonitor.setEnabledSupplier { false }
        try {
            MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107013, "off")
            // Absence cannot be polled for, so a fixed wait precedes the check.
            Thread.sleep(500)
            assertTrue(reports(server, "1107013").isEmpty())
        } finally {
            // Restored in finally, so a failure above does not leave the monitor off for later
            // tests.
            PerfMonitor.setEnabledSupplier { true }
        }
        // Reuses the action id from the off phase; matching actionData "on" tells this report
        // apart from any sent while off.
        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107013, "on")
        assertEquals("on", waitFor(server, "1107013").getJSONObject("data").getString("actionData"))
    }
}
