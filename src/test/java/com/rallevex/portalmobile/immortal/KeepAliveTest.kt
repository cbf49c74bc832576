package com.rallevex.portalmobile.immortal

import android.app.Application
import android.media.MediaPlayer
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.rallevex.portalmobile.base.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
 * The process going to the background (ProcessLifecycleOwner's ON_STOP) starts the silent music
 * service, which shows its notification in the foreground and loops the silent sound.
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

    @After
    fun tearDown() = StartHost().stop()

    private fun process(event: Lifecycle.Event) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backgroundStartsTheMusicServiceInTheForeground() {
        process(Lifecycle.Event.ON_START)
        process(Lifecycle.Event.ON_RESUME)
        // in the foreground nothing is started
        assertNull(shadowOf(app).nextStartedService)

        process(Lifecycle.Event.ON_PAUSE)
        process(Lifecycle.Event.ON_STOP)
        val intent = shadowOf(app).nextStartedService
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
        process(Lifecycle.Event.ON_START)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(true, service.mediaPlayerUtils.isPlaying)
    }
}
