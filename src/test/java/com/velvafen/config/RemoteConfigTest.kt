package com.velvafen.config

import androidx.room.Room
import app.bootstrap.AppConfig
import com.rallevex.portalmobile.base.StartHost
import com.velvafen.config.data.db.AppDatabase
import com.velvafen.config.utils.LruCacheUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.ConfigLogRoutes
import com.rallevex.portalmobile.ui.waitUntil

/**
 * The remote config as the app uses it: PortalApplication starts it (AppConfig.init) on the
 * stand-in config server, MainActivity's AppConfig.refresh fetches the changes. Only keys that
 * the app itself does not read are changed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class RemoteConfigTest {
    private val config = ConfigManager.instance

    @Test
    fun serverChangeReachesGetConfigByDbAfterNextFetchAndStaysInRoomAcrossRestart() {
        val server = StartHost.server!!
        // The start fetched the server's configs into Room.
        waitUntil("first fetch") { config.getConfig("a_p_demo_value") != null }
        assertEquals("1", config.getConfigByDb("a_p_demo_value", "0"))

        // A name read before the server has it answers the default, and the default isn't kept.
        assertEquals("", config.getConfigByDb("a_p_demo_new", ""))
        ConfigLogRoutes.setConfig(server, "a_p_demo_value", "2")
        ConfigLogRoutes.setConfig(server, "a_p_demo_new", "on")
        assertEquals("1", config.getConfigByDb("a_p_demo_value", "0"))
        AppConfig.refresh()
        waitUntil("next fetch") { config.getConfig("a_p_demo_value")?.paramValue == "2" && config.getConfig("a_p_demo_new") != null }
        assertEquals("2", config.getConfigByDb("a_p_demo_value", "0"))
        assertEquals("on", config.getConfigByDb("a_p_demo_new", "off"))
        assertEquals("dflt", config.getConfigByDb("never_on_the_server", "dflt"))

        // A value deleted on the server goes from Room and memory at the next fetch.
        ConfigLogRoutes.deleteConfig(server, "a_p_demo_new")
        AppConfig.refresh()
        waitUntil("deletion") { config.getConfig("a_p_demo_new") == null }
        assertEquals("off", config.getConfigByDb("a_p_demo_new", "off"))

        // A restart: the server is gone, the memory cache is new and the database is opened again.
        server.stop()
        config.lruCache = LruCacheUtils()
        val file = config.db!!.openHelper.readableDatabase.path!!
        config.db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, file).build()
        assertEquals("2", config.getConfigByDb("a_p_demo_value", "0"))
        assertEquals("off", config.getConfigByDb("a_p_demo_new", "off"))
        assertEquals("dflt", config.getConfigByDb("never_on_the_server", "dflt"))
    }
}
