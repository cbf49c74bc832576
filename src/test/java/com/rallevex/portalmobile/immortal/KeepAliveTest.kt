package com.rallevex.portalmobile.immortal

import android.app.Application
import android.media.MediaPlayer
import android.os.Looper
import com.rallevex.portalmobile.base.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * From the start, Home sends the process to the background (ProcessLifecycleOwner's ON_STOP, which
 * its provider sets up), which starts the silent music service: its notification in the foreground,
 * the silent sound looping.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class KeepAliveTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    private val host = StartHost()

    @After
    fun tearDown() = host.stop()

    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun homeStartsTheMusicServiceInTheForegroundAndBackKeepsItPlaying() {
        host.app.appComponent!!.userRepository.saveUser(host.userDetail(1001), StartHost.server!!.issueToken(1001))
        host.launch()
        host.run(3500)
        // in the foreground the music service is not started (the main screen starts push)
        assertTrue(startedServices().none { it.component!!.className == PlayerMusicService::class.java.name })

        host.home()
        host.run(1000)
        val intent = startedServices().single()
        assertEquals(PlayerMusicService::class.java.name, intent.component!!.className)

        val service = Robolectric.buildService(PlayerMusicService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(app.getString(com.rallevex.portalmobile.R.string.app_name),
            notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        val end = System.currentTimeMillis() + 10000
        while (players.single().state != ShadowMediaPlayer.State.STARTED && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertEquals(true, service.mediaPlayerUtils.isLooping)

        // back in the foreground: the code only notes it; the service keeps playing
        shadowOf(app).clearStartedServices()
        host.back()
        host.run(1000)
        assertTrue(startedServices().isEmpty())
        assertEquals(true, service.mediaPlayerUtils.isPlaying)
    }
}
