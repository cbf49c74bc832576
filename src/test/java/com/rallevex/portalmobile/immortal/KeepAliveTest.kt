package com.rallevex.portalmobile.immortal

import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.ui.ScreensTestBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import com.rallevex.portalmobile.ui.waitUntil

/**
 * From the start, Home sends the process to the background (ProcessLifecycleOwner's ON_STOP, which
 * its provider sets up), which starts the silent music service: its notification in the foreground,
 * the silent sound looping.
 */
@RunWith(RobolectricTestRunner::class)
class KeepAliveTest : ScreensTestBase() {
    private val host = StartHost()

    @After
    fun tearDown() = host.stop()

    private fun startedServices() = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun homeStartsTheMusicServiceInTheForegroundAndBackKeepsItPlaying() {
        loggedIn()
        host.launch()
        host.run(3500)
        // in the foreground the music service is not started (the main screen starts push)
        assertTrue(startedServices().none { it.component!!.className == PlayerMusicService::class.java.name })

        host.home()
        host.run(1000)
        val intent = startedServices().single()
        assertEquals(PlayerMusicService::class.java.name, intent.component!!.className)

        val service = Robolectric.buildService(PlayerMusicService::class.java, intent).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        waitUntil("the silent sound") { players.single().state == ShadowMediaPlayer.State.STARTED }
        assertEquals(true, service.mediaPlayerUtils.isLooping)

        // back in the foreground: the code only notes it; the service keeps playing
        shadowOf(app).clearStartedServices()
        host.back()
        host.run(1000)
        assertTrue(startedServices().isEmpty())
        assertEquals(true, service.mediaPlayerUtils.isPlaying)
    }
}
