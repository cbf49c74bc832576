/*
 * Checks the older upload path end to end: the server switches a_p_new_upload_sdk_open off and the
 * app fetches it, a web page is opened, its fragment gets a camera result for a takePhoto message,
 * and the answer the page receives through a javascript: URL is read back and compared with the
 * photo stored on the server.
 */
package com.velvafen.mobile.android.module.uploadlibrary

import android.app.Activity
import android.widget.TextView
import app.bootstrap.AppConfig
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.ui.waitUntil
import com.rallevex.portalmobile.view.DadaWebView
import com.rallevex.portalmobile.webview.ActivityWebView
import com.rallevex.portalmobile.webview.FragmentCustomWebView
import com.velvafen.camera.pojo.CameraResult
import com.velvafen.config.ConfigManager
import java.io.File
import java.net.URL
import java.util.Random
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ConfigLogRoutes

/** The old upload path (UploadFileUtils) as a page's photo takes it, on the host the app's own start gave it. */
@RunWith(RobolectricTestRunner::class)
class UploadFileUtilsTest : ScreensTestBase() {
    @Test
    fun pagePhotoGoesThroughSignV2WhenTheNewUploadIsOffAndThePageGetsItsAddress() {
        // the server turns the new upload path off; the app fetches the change
        waitUntil("first config fetch") { ConfigManager.instance.getConfig("a_p_new_upload_sdk_open") != null }
        // The first fetch has been awaited, so this change replaces a value the app already holds.
        ConfigLogRoutes.setConfig(server, "a_p_new_upload_sdk_open", "0")
        AppConfig.refresh()
        waitUntil("switch off") { ConfigManager.instance.getConfig("a_p_new_upload_sdk_open")?.paramValue == "0" }

        val page = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/app#/h5/inspect"))
        val web = page.findViewById<DadaWebView>(com.rallevex.portalmobile.R.id.container_webview)
        // single fails unless exactly one such fragment is attached.
        val fragment = page.supportFragmentManager.fragments.single { it is FragmentCustomWebView } as FragmentCustomWebView
        // what the camera hands the page back for its takePhoto: the camera screen and the photo
        val camera = Robolectric.buildActivity(Activity::class.java).setup().get()
        // 200 KiB of seeded random bytes, the same on each run.
        val bytes = ByteArray(200 * 1024).also { Random(3).nextBytes(it) }
        val photo = File(camera.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        val result = CameraResult().apply { code = 0; path = photo.absolutePath; activity = camera }
        // callbackName decides the JavaScript function the answer is loaded into, onPhoto here.
        val message = JSONObject().put("name", "takePhoto")
            .put("params", JSONObject().put("sceneId", 5).put("callbackName", "onPhoto"))
        fragment.prepareUploadFile(5, result, "image", true, message)
        waitUntil("the page's answer") { shadowOf(web).lastLoadedUrl.orEmpty().startsWith("javascript:onPhoto(") }

        val script = shadowOf(web).lastLoadedUrl
        // Cutting the prefix and the closing parenthesis leaves the JSON argument, whose content
        // object holds the upload result.
        val answer = JSONObject(script.substring("javascript:onPhoto(".length, script.length - 1)).getJSONObject("content")
        val url = answer.getString("url")
        assertTrue(url, url.startsWith(server.url() + "/upload/files/"))
        assertEquals(listOf("jpg", bytes.size.toLong(), true), listOf(answer.getString("type"), answer.getLong("size"), answer.getBoolean("fromQiNiu")))
        // Reading the returned address gives back exactly the photo's bytes.
        assertArrayEquals(bytes, URL(url).readBytes())
        // The camera screen handed in with the result has been finished.
        assertTrue(camera.isFinishing)
        // The message view of the latest dialog reads 100% at the end.
        val progressText = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.utilActionLoadingMsgTv)
        assertEquals("100%", progressText.text.toString())
    }
}
