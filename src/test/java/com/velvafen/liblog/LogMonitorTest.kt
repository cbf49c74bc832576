/*
 * Makes the app produce logs, by an HTTP call through its own client, a click in DebugListActivity
 * or a direct LogManager call, and reads what reached the test server's logRecords back through
 * records(), filtered by logType. Scheduled uploads are reached by moving the main looper's clock
 * forward rather than by waiting. Shared state, the watched paths of
 * DadaLogInitializer.monitorConfig and the server's logServerDown flag, is changed and set back
 * inside the tests.
 */
package com.velvafen.liblog

import android.os.Looper
import androidx.room.Room
import app.logging2.DadaLogInitializer
import app.portal.ViewIds
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.ui.activity.DebugListActivity
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.business.collect.SimpleAppLogBuilder
import com.velvafen.liblog.config.LogConfig
import okhttp3.ConnectionPool
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.PortalStubServer
import java.time.Duration
import com.rallevex.portalmobile.ui.waitUntil

/**
 * Logging and monitoring as DadaLogInitializer sets them up at the start, against the stand-in
 * log server (the dev log host).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class LogMonitorTest {
    /**
     * Read anew on each use; idleFor on it moves Robolectric's clock forward and runs each task
     * that falls due, so the 60 s and 30 s schedules are reached without real waiting.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * The server thread appends to logRecords while the test reads it, so the copy is taken under
     * the array's own lock; map and filter build a new list that does not change afterwards.
     */
    private fun records(server: PortalStubServer, logType: String): List<JSONObject> {
        val all = server.data().getJSONArray("logRecords")
        synchronized(all) {
            return all.map { it as JSONObject }.filter { it.getString("logType") == logType }
        }
    }

    @Test
    fun watchedRequestIsTimedStoredAndUploadedAsOneMonitorRecord() {
        val server = StartHost.server!!
        val path = "/portalApp/version/appVersionUpgrade"
        // watchedPaths is shared for the whole process, so the path is removed in finally even
        // when the checks fail.
        DadaLogInitializer.monitorConfig.watchedPaths.add(path)
        try {
            uploadsOneRecordFor(server, path)
        } finally {
            DadaLogInitializer.monitorConfig.watchedPaths.remove(path)
        }
    }

    private fun uploadsOneRecordFor(server: PortalStubServer, path: String) {
        // The app's own client (with the API monitor), on a new connection.
        val client = PortalApplication.instance!!.appComponent!!.okHttpClient.newBuilder().connectionPool(ConnectionPool()).build()
        client.newCall(Request.Builder().url(server.url() + path).build()).execute().close()
        client.newCall(Request.Builder().url(server.url() + "/admin/role/list").build()).execute().close()

        // The samples go up on the 60 s schedule.
        looper.idleFor(Duration.ofSeconds(61))
        // The clock has just moved one second past the 60 s period, so the first sample upload has
        // fallen due.
        waitUntil("monitor upload") { records(server, "dada_app_monitor_interface").isNotEmpty() }
        // Each record's logList.data is a JSON string holding an array of samples; flatMap joins
        // the samples of every record.
        val samples = records(server, "dada_app_monitor_interface")
            .flatMap { JSON.parseArray(it.getJSONObject("logList").getString("data")).map { s -> s as JSONObject } }
        val mine = samples.filter { it.getString("uri") == path }
        assertEquals(1, mine.size)
        assertEquals("127.0.0.1", mine[0].getString("domain"))
        assertEquals("200", mine[0].getString("status"))
        assertTrue(mine[0].getLongValue("cost") > 0)
        assertTrue("unwatched paths are not timed", samples.none { it.getString("uri") == "/admin/role/list" })
    }

    @Test
    fun monitorEventFromTheDebugListReachesTheLogEndpoint() {
        val server = StartHost.server!!
        val activity = Robolectric.buildActivity(DebugListActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(ViewIds.llMonitorLog).performClick()
        waitUntil("track event") { records(server, "dada_app_monitor_track").isNotEmpty() }
        val log = records(server, "dada_app_monitor_track")[0].getJSONObject("logList")
        assertEquals("a-portal", log.getJSONObject("tags").getString("app"))
        val metric = log.getJSONArray("metrics").getJSONObject(0)
        assertEquals("test_log", metric.getString("id"))
        // data holds the extra parameter encoded as JSON, so the expected text keeps its quotes.
        assertEquals("\"测试监控日志的扩展参数\"", metric.getString("data"))
    }

    @Test
    fun logsWaitInRoomWhileTheServerIsDownAndGoOutWhenItIsBackAsTheBackOffSays() {
        val server = StartHost.server!!
        // With this flag on, the server fails log uploads until it is set back to false further
        // down.
        server.data()["logServerDown"] = true
        val app = RuntimeEnvironment.getApplication()
        // A database of its own, in memory; main-thread queries are allowed because rows() reads
        // it from the test thread.
        val db = Room.inMemoryDatabaseBuilder(app, LogDatabase::class.java).allowMainThreadQueries().build()
        val config = LogConfig().apply {
            host = server.url() + "/"
            logBuilder = object : SimpleAppLogBuilder() {
                override fun createLog(actionId: String?, actionData: JSONObject?) =
                    JSONObject().apply { put("clickId", actionId); put("clickPar", actionData) }

                override fun createPvLog(curPageName: String?, refPageName: String?, actionData: JSONObject?): JSONObject? = null
            }
        }
        fun rows() = db.realTimeLogDao().selectByTime(Long.MAX_VALUE, 10)
        // The schedule runs on its own looper thread on the same clock: one second at a time.
        fun tick() {
            looper.idleFor(Duration.ofSeconds(1))
            // The short sleep gives the other looper thread time to run what the clock step made
            // due.
            Thread.sleep(15)
        }
        LogManager.instance.init(app, db, config)
        repeat(2) { tick() }
        LogManager.instance.sendRealTimeLog(LogType.TYPE_CLICK, "click_1", JSONObject().apply { put("k", "v") }, null, null)
        // The first real-time send fails against the down server and leaves the row in Room with
        // uploadCount 1.
        waitUntil("real-time send failed") { rows().firstOrNull()?.uploadCount == 1 }
        var seconds = 0
        while (rows().first().uploadCount != 2) { // the 30 s schedule fails too and backs off by 1 minute
            tick()
            assertTrue(++seconds <= 35)
        }
        server.data()["logServerDown"] = false
        // Eighty seconds with the server up: nothing may arrive yet and the single row stays, as
        // the retry waits out the back-off.
        repeat(80) { tick() }
        assertTrue("waits as the back-off says", records(server, "dada_app_point_log").isEmpty())
        assertEquals(1, rows().size)
        // The count goes on from 80, so the upload must land between 80 and 100 seconds after the
        // second failure.
        seconds = 80
        while (records(server, "dada_app_point_log").isEmpty()) {
            tick()
            assertTrue(++seconds <= 100)
        }
        val sent = records(server, "dada_app_point_log")[0].get("logList") as JSONArray
        assertEquals("click_1", sent.getJSONObject(0).getString("clickId"))
        waitUntil("deleted once sent") { rows().isEmpty() }
    }
}
