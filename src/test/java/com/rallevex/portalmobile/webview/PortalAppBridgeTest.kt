/*
 * Exercises the PortalApp JavaScript interface of ActivityWebView. postMessage is called
 * reflectively with the messages a page sends, and answers are read from the last javascript: URL
 * the WebView loaded. setUp logs a user in and opens a server page before each test, so the bridge
 * is registered and PortalHeader holds that user's token. send is the raw entry point and call
 * wraps a name with params. answer strips the "javascript:name(" prefix and the closing
 * parenthesis to parse the reply. Asynchronous calls are awaited with waitUntil; the others are
 * checked right after the main looper idles.
 */
package com.rallevex.portalmobile.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.face.ActivityJdAuth
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.CompanyListActivity
import com.rallevex.portalmobile.view.DadaIconView
import com.rallevex.portalmobile.view.DadaWebView
import com.velvafen.camera.ui.AlbumActivity
import com.velvafen.camera.ui.CameraActivity
import com.velvafen.camera.ui.fragments.PreviewFragment
import com.velvafen.camera.ui.fragments.VideoFragment
import com.velvafen.camera.utils.FileUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import com.rallevex.portalmobile.ui.lastToast
import com.rallevex.portalmobile.ui.waitUntil
import com.rallevex.portalmobile.ui.idle

/**
 * The "PortalApp" object as a page uses it: postMessage('{"name":…,"params":"<json text>"}'), and the
 * answer is the script loaded back, javascript:<callbackName>({"status":"ok","content":…}).
 */
@RunWith(RobolectricTestRunner::class)
class PortalAppBridgeTest : ScreensTestBase() {
    /**
     * Kept so that the headers the bridge gives the page can be compared with the issued token.
     */
    private lateinit var token: String
    private lateinit var activity: ActivityWebView
    /**
     * Looked up on every use, from whichever activity setUp opened.
     */
    private val web: DadaWebView get() = activity.findViewById(R.id.container_webview)

    @Before
    fun setUp() {
        token = loggedIn()
        activity = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
    }

    /**
     * Returns postMessage's own return value, which tests compare with "" for ignored messages,
     * and idles so handlers posted to the main thread have run.
     */
    private fun send(message: String): Any? {
        val bridge = shadowOf(web).getJavascriptInterface("PortalApp")
        return bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message).also { idle() }
    }

    /**
     * Builds the outer message with params serialized to text, as a page would send it.
     */
    private fun call(name: String, params: JSONObject) =
        send(JSONObject().put("name", name).put("params", params.toString()).toString())

    /**
     * For "javascript:onHeaders({...})", the substring keeps "{...}". The assertion message shows
     * the actual script when the prefix does not match.
     */
    private fun answer(callback: String): JSONObject {
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:$callback("))
        return JSONObject(script.substring("javascript:$callback(".length, script.length - 1))
    }

    private fun await(done: () -> Boolean) = waitUntil("the page's answer", done)

    @Test
    fun toastOrientationAndUnreadChange() {
        call("toast", JSONObject().put("msg", "已提交"))
        await { lastToast().contains("已提交") }
        assertTrue(lastToast().contains("已提交"))

        call("setLandscape", JSONObject())
        // setLandscape and setPortrait take effect synchronously on the activity's requested
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        call("setPortrait", JSONObject())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        call("unreadMsgChange", JSONObject())
        // unreadMsgChange sends no answer to the page; its only visible effect is a log line under
        // AnalyticsTracker starting "unread_msg".
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").any { it.msg.startsWith("unread_msg") })
    }

    @Test
    fun getApiHeadersGivesThePageTheRequestHeaders() {
        call("getApiHeaders", JSONObject().put("callbackName", "onHeaders"))
        val answer = answer("onHeaders")
        assertEquals("ok", answer.getString("status"))
        val headers = answer.getJSONObject("content")
        // user-token and user-id carry the logged-in user's token and id 1001.
        assertEquals(token, headers.getString("user-token"))
        assertEquals("1001", headers.getString("user-id"))
        // The page receives exactly the header names that PortalHeader.headerMap holds, no more
        // and no fewer.
        assertEquals(PortalHeader.headerMap().keys, headers.keys().asSequence().toSet())

        // a link to another site loads in this WebView; that page gets no answer, the opened host's pages get one again
        val client = shadowOf(web).webViewClient
        // Simulates the WebView starting a page on another host. Calls from that page load no
        // answer script.
        client.onPageStarted(web, "https://elsewhere.example/page", null)
        call("getApiHeaders", JSONObject().put("callbackName", "onOther"))
        assertTrue(!shadowOf(web).lastLoadedUrl.startsWith("javascript:onOther("))
        // Starting a page on the server's host again restores the answers.
        client.onPageStarted(web, server.url() + "/h5/next", null)
        call("getApiHeaders", JSONObject().put("callbackName", "onBack"))
        assertEquals(token, answer("onBack").getJSONObject("content").getString("user-token"))
    }

    @Test
    fun navIconsShowAndCallThePageBack() {
        call("showNavMessage", JSONObject().put("showMessage", true).put("msgCount", 5).put("callbackName", "onMessage"))
        val message = activity.findViewById<DadaIconView>(R.id.iv_to_message_h5)
        assertEquals(View.VISIBLE, message.visibility)
        // A count of 5 is shown as is.
        assertEquals("5", message.bubbleView!!.text.toString())
        message.performClick()
        assertEquals("ok", answer("onMessage").getString("status"))
        call("showNavMessage", JSONObject().put("showMessage", true).put("msgCount", 120).put("callbackName", "onMessage"))
        // A count of 120 is capped and shown as "99+".
        assertEquals("99+", message.bubbleView!!.text.toString())

        call("showNavFeedback", JSONObject().put("showFeedback", true).put("callbackName", "onFeedback"))
        val feedback = activity.findViewById<TextView>(R.id.tv_to_star_h5)
        assertEquals(View.VISIBLE, feedback.visibility)
        feedback.performClick()
        assertEquals("ok", answer("onFeedback").getString("status"))

        call("showNavGoHome", JSONObject().put("showGoHome", true).put("callbackName", "onHome"))
        // showNavGoHome answers right away, while the message and feedback icons answer only when
        // they are clicked.
        assertEquals("ok", answer("onHome").getString("status"))
        val home = activity.findViewById<View>(R.id.iv_to_home_h5)
        assertEquals(View.VISIBLE, home.visibility)
        home.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Home starts MainActivity and closes the web page.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun toNativePageOpensCompanyList() {
        // Only "/company/page" maps to a native screen.
        call("toNativePage", JSONObject().put("url", "/company/page"))
        assertEquals(CompanyListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        call("toNativePage", JSONObject().put("url", "/other/page"))
        // An unknown path starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun notificationPopShowsTheServersPopUpForThatPlace() {
        // url carries the place whose pop-up the server returns. The dialog appears after the
        // server answers, so the test waits for it.
        call("notificationPop", JSONObject().put("url", "1"))
        await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("系统维护通知", dialog.findViewById<TextView>(R.id.alertTitle).text.toString())
    }

    @Test
    fun saveImageToPhotoAlbumLandsInGalleryOrReportsFailure() {
        // A 4 by 4 red PNG, Base64-encoded with NO_WRAP so the text has no line breaks.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val image = Base64.encodeToString(png, Base64.NO_WRAP)
        val gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        call("saveImageToPhotoAlbum", JSONObject().put("imageData", image).put("callbackName", "onSaved"))
        await { shadowOf(web).lastLoadedUrl.startsWith("javascript:onSaved(") }
        assertTrue(answer("onSaved").getJSONObject("content").getBoolean("success"))
        // Exactly one file lands in Pictures, and it is written as .jpg even though the input was
        // PNG.
        val saved = gallery.listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpg"))
        assertTrue(saved.length() > 0)

        // no gallery folder can be made: the page hears of the failure
        gallery.deleteRecursively()
        gallery.writeText("not a folder")
        call("saveImageToPhotoAlbum", JSONObject().put("imageData", image).put("callbackName", "onSavedAgain"))
        await { shadowOf(web).lastLoadedUrl.startsWith("javascript:onSavedAgain(") }
        assertTrue(!answer("onSavedAgain").getJSONObject("content").getBoolean("success"))
    }

    @Test
    fun checkPermissionLocationAnswersWhenGrantedAndTipsWhenDenied() {
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // Marks CAMERA as needing a rationale before the bridge asks.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        call("checkPermissionLocation", JSONObject().put("callbackName", "onPermission"))
        // The bridge asks for camera, storage and audio permissions in that order.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(asked.toList(), request.requestedPermissions.toList())
        // Delivers a denial of all three by hand, which leads to a tip toast instead of an answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(lastToast().contains("相机、录音权限"))

        shadowOf(app).grantPermissions(*asked)
        call("checkPermissionLocation", JSONObject().put("callbackName", "onPermission"))
        // With all three granted, the bridge answers at once, and content is a string, not an
        // object.
        assertEquals("\"allPermissionPass\":\"OK\"", answer("onPermission").getString("content"))
    }

    @Test
    fun checkFaceResultComesBackToThePage() {
        call("checkFace", JSONObject().put("callbackName", "onFace"))
        // checkFace starts ActivityJdAuth for a result, with the request code asserted below.
        val face = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityJdAuth::class.java.name, face.intent.component!!.className)
        assertEquals(0xC8, face.requestCode)
        // RESULT_OK with no data is enough for the page to receive code "ok".
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, null)
        assertEquals("ok", answer("onFace").getJSONObject("content").getString("code"))
    }

    /** The page's callback [name] got the address of the compressed video and the stand-in holds its bytes. */
    private fun assertUploaded(name: String) {
        // Waits for the answer, then compares it with the cached file whose name starts "pre_" and
        // sorts last. The reported size and the bytes served at the reported url must both match
        // that file.
        await { shadowOf(web).lastLoadedUrl.startsWith("javascript:$name(") }
        val content = answer(name).getJSONObject("content")
        val compressed = FileUtil.getAutoCacheDir(app).listFiles { f -> f.name.startsWith("pre_") }!!.maxBy { it.name }
        assertEquals(compressed.length(), content.getLong("size"))
        assertArrayEquals(compressed.readBytes(), URL(content.getString("url")).readBytes())
    }

    @Test
    fun takenAndAlbumVideosAreCompressedUploadedAndTheirAddressesReachThePage() {
        // Grants every permission the camera and album paths ask for, so no request interrupts the
        // flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Storage reads as mounted, with stats registered for its directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000)
        call("takeVideo", JSONObject().put("callbackName", "onVideo"))
        // The camera screen is built from the intent the bridge started, since Robolectric does
        // not launch it.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val host = camera.supportFragmentManager.findFragmentById(com.velvafen.camera.R.id.fragmentNavHost) as NavHostFragment
        // Returns whichever fragment the camera's navigation host currently shows.
        val shown = { host.childFragmentManager.primaryNavigationFragment }
        await { shown() is VideoFragment }
        Thread.sleep(600) // the buttons take one tap per 500 ms
        (shown() as VideoFragment).binding.btnRecordVideo.performClick()
        // Runs seven seconds of main-looper time between starting and stopping the recording.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        Thread.sleep(600)
        (shown() as VideoFragment).binding.btnRecordVideo.performClick()
        // Stopping the recording moves the camera to its preview, whose OK button sends the video
        // on.
        await { shown() is PreviewFragment }
        Thread.sleep(600)
        (shown() as PreviewFragment).binding.btnOk.performClick()
        assertUploaded("onVideo")

        // a gallery video over the 5 MB the page compresses from: 6 s at a camera's bit rate
        val clip = File(app.filesDir, "clip.mp4")
        // A zero exit code is required, so a missing or failing ffmpeg fails the test here.
        assertEquals(0, ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=480x720:rate=30:duration=6,noise=alls=12:allf=t",
            "-preset", "ultrafast", "-b:v", "8M", clip.path).start().waitFor())
        // Registers the clip's duration, 6000 ms, so the album reads the length of this path.
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
        call("takePhotoLibrary", JSONObject().put("libraryPhotoType", 2).put("callbackName", "onAlbum"))
        // The album screen is started by the bridge and then starts a picker for a result, which
        // gets the clip's file URI back.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val album = Robolectric.buildActivity(AlbumActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        await { shadowOf(album).peekNextStartedActivityForResult() != null }
        shadowOf(album).receiveResult(shadowOf(album).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        val preview = { album.supportFragmentManager.findFragmentById(com.velvafen.camera.R.id.root_layout) as? PreviewFragment }
        await { preview() != null && !ShadowDialog.getLatestDialog().isShowing } // its length is read
        Thread.sleep(600)
        preview()!!.binding.btnOk.performClick()
        assertUploaded("onAlbum")
    }

    @Test
    fun unknownMethodOrBadJsonIsIgnored() {
        val before = shadowOf(web).lastLoadedUrl
        // Both an unknown name and text that is not JSON make postMessage return "".
        assertEquals("", call("noSuchMethod", JSONObject().put("callbackName", "onX")))
        assertEquals("", send("not json"))
        // Neither call loads a script or changes the orientation.
        assertEquals(before, shadowOf(web).lastLoadedUrl)
        assertTrue(activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }
}
