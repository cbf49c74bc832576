package com.velvafen.mobile.android.module.uploadlibrary

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import java.io.File
import java.net.URL
import java.util.HashMap
import java.util.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.PortalStubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UploadFileUtilsTest {
    private lateinit var server: PortalStubServer

    @Before
    fun setUp() {
        server = PortalStubServer.start(0)
        UploadFileUtils.getInstance().init(false, server.url())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun imageReachesTheStandInThroughSignV2AndTheCallbackGetsItsAddress() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bytes = ByteArray(200 * 1024).also { Random(3).nextBytes(it) }
        val image = File(activity.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        var success: List<Any?>? = null
        var failure: String? = null
        // as FragmentCustomWebView calls it (with the loading dialog)
        UploadFileUtils.getInstance().getSignV2AndUpload(HashMap(), image.absolutePath, activity, true,
            object : UploadFileUtils.UploadCallback {
                override fun Success(url: String?, type: String?, size: Long?, isQiNiu: Boolean) {
                    success = listOf(url, type, size, isQiNiu)
                }

                override fun Fail(errorMessage: String?) {
                    failure = errorMessage
                }
            })
        val end = System.currentTimeMillis() + 15000
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(null, failure)
        val (url, type, size, isQiNiu) = success!!
        assertTrue(url.toString(), url.toString().startsWith(server.url() + "/upload/files/"))
        assertEquals(listOf("jpg", bytes.size.toLong(), true), listOf(type, size, isQiNiu))
        assertArrayEquals(bytes, URL(url.toString()).readBytes())
        assertTrue(activity.isFinishing)
        val progressText = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.utilActionLoadingMsgTv)
        assertEquals("100%", progressText.text.toString())
    }
}
