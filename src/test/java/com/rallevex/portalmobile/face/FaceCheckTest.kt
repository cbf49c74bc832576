package com.rallevex.portalmobile.face

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenrelin.fcsdk.camera.FsAllPreviewCameraTextureView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.face.ui.FaceFragment
import com.rallevex.portalmobile.view.DadaWebView
import com.rallevex.portalmobile.webview.ActivityWebView
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity
import com.selroza.risk.identity.verify.activity.IdentityLauncherActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import com.rallevex.portalmobile.ui.waitUntil
import com.rallevex.portalmobile.ui.idle

/**
 * A page's checkFace through the auth screen, the identity SDK's screens (camera frames from Robolectric's camera,
 * faces from the engine stand-in), the photo upload and verifyFace on the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceCheckTest : ScreensTestBase() {
    /**
     * All three fields are set anew by openPageAndAuthScreen for each test.
     */
    private lateinit var page: ActivityWebView
    private lateinit var auth: ActivityJdAuth
    /**
     * This field holds the request intent. receiveResult matches the auth screen's result to it.
     */
    private lateinit var authIntent: Intent

    @Before
    fun openPageAndAuthScreen() {
        loggedIn()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        page = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
        val web = page.findViewById<DadaWebView>(R.id.container_webview)
        // PortalApp is the name the web view registered its JavaScript interface under.
        // postMessage is called through reflection, so the test does not need the bridge's class.
        val bridge = shadowOf(web).getJavascriptInterface("PortalApp")
        // params is a JSON string inside the message, not a nested object, for example
        // {"name":"checkFace","params":"{\"callbackName\":\"onFace\"}"}.
        val message = JSONObject().put("name", "checkFace").put("params", JSONObject().put("callbackName", "onFace").toString())
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message.toString())
        // The bridge posts its work to the main looper, so idling is needed before the auth screen
        // is started.
        idle()
        // This fails with a null pointer if checkFace started no activity for result.
        authIntent = shadowOf(page).nextStartedActivityForResult.intent
        auth = open(ActivityJdAuth::class.java, authIntent)
    }

    /**
     * Camera info is kept by ShadowCamera across tests, so clearing it lets the next test add its
     * two cameras to an empty list.
     */
    @After
    fun tearDown() = ShadowCamera.clearCameraInfo()

    /**
     * An empty string stands in for nothing loaded, so the startsWith checks need no null case.
     */
    private fun pageAnswer(): String = shadowOf(page.findViewById<DadaWebView>(R.id.container_webview)).lastLoadedUrl ?: ""

    /** Taps "start", lets the launcher load the policy, and returns the capture screen it opened. */
    private fun startCapture(): VerityFaceNormalActivity {
        click(auth.findViewById(R.id.tv_begin_verify))
        val launcher = open(IdentityLauncherActivity::class.java, waitForStart(IdentityLauncherActivity::class.java))
        val routed = waitForStart(VerityFaceNormalActivity::class.java)
        // The launcher must finish itself once it has routed to the capture screen.
        assertTrue(launcher.isFinishing)
        return open(VerityFaceNormalActivity::class.java, routed)
    }

    /** The front camera shows grey frames until the screen closes. */
    private fun showFace(screen: VerityFaceNormalActivity) {
        val preview = screen.findViewById<LinearLayout>(com.selroza.risk.identity.face.R.id.preview_parent)
            .getChildAt(0) as FsAllPreviewCameraTextureView
        // Robolectric never makes a real surface, so the listener is called by hand at 480x640.
        // This is what makes the preview open the camera.
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        val camera = preview.cameraProxy.camera
        var frames = 0
        waitUntil("the capture to end") {
            // At most 10 frames are sent, as frames counts 0 to 9. After that the loop only waits
            // for the screen to finish.
            if (!screen.isFinishing && frames++ < 10) {
                val size = camera.parameters.previewSize
                // A frame holds 1.5 bytes per pixel; for example, a 640x480 preview needs
                // 640*480*3/2 = 460800 bytes. Every byte is set to 128, so the frame is a flat mid
                // grey.
                shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 128.toByte() })
            }
            screen.isFinishing
        }
    }

    private fun awaitResultPage(title: String) = waitUntil("the result page \"$title\"") { resultTitle() == title }

    /**
     * This is null until the fragment and its view exist, so awaitResultPage keeps polling.
     */
    private fun resultTitle(): String? =
        auth.supportFragmentManager.findFragmentByTag("content")?.view?.let { v ->
            v.findViewById<TextView>(R.id.tv_title)?.text?.toString()
        }

    @Test
    fun checkedFaceVerifiesAndThePageGetsOk() {
        assertTrue(text(auth, R.id.txtFaceTip).contains("李华"))
        showFace(startCapture())
        // verifyFace passes only for the photo the SDK verified, as uploaded to the upload stand-in.
        awaitResultPage(app.getString(R.string.verify_ok))
        click(auth.findViewById(R.id.tv_verify_action))
        assertTrue(auth.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        // Robolectric does not hand a finished activity's result back by itself, so the test
        // passes it to the page with the original request intent.
        shadowOf(page).receiveResult(authIntent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        idle()
        val answer = pageAnswer()
        assertTrue(answer, answer.startsWith("javascript:onFace("))
        // The test cuts off the "javascript:onFace(" prefix and the closing parenthesis, which
        // leaves the JSON argument.
        assertEquals("ok", JSONObject(answer.substring("javascript:onFace(".length, answer.length - 1))
            .getJSONObject("content").getString("code"))
    }

    @Test
    fun refusedVerifyShowsItsFailure() {
        // The stand-in knows no enrolled face for this user: verifyFace answers 31414.
        server.data().getJSONObject("face").getJSONArray("enrolledUsers").clear()
        showFace(startCapture())
        awaitResultPage("校验失败")
        assertEquals(app.getString(R.string.face_verify_identity_error), text(auth, R.id.tv_subtitle))
        // "Verify again" goes back to the start page; the page gets no answer.
        click(auth.findViewById(R.id.tv_verify_action))
        // Verify again puts FaceFragment back as the content fragment instead of finishing the
        // auth screen.
        assertTrue(auth.supportFragmentManager.findFragmentByTag("content") is FaceFragment)
        assertFalse(auth.isFinishing)
        assertFalse(pageAnswer().startsWith("javascript:onFace("))
    }

    @Test
    fun cancelledCaptureLeavesTheStartPageAndNoAnswer() {
        val screen = startCapture()
        // Pressing back cancels the capture before any frame arrives.
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
        assertTrue(auth.supportFragmentManager.findFragmentByTag("content") is FaceFragment)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.tv_begin_verify).visibility)
        assertFalse(auth.isFinishing)
        assertFalse(pageAnswer().startsWith("javascript:onFace("))
    }
}
