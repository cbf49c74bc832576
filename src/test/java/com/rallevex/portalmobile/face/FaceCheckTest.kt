package com.rallevex.portalmobile.face

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenrelin.fcsdk.camera.FsAllPreviewCameraTextureView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.entity.UserDetail
import com.rallevex.portalmobile.face.ui.FaceFragment
import com.rallevex.portalmobile.view.DadaWebView
import com.rallevex.portalmobile.webview.ActivityWebView
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity
import com.selroza.risk.identity.verify.activity.IdentityLauncherActivity
import com.selroza.risk.jdcn.common.network.FsHttpManager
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import stubserver.PortalStubServer

/**
 * A page's checkFace through the auth screen, the identity SDK's screens (camera frames from Robolectric's camera,
 * faces from the engine stand-in), the photo upload and verifyFace on the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartHost.LauncherApp::class)
class FaceCheckTest {
    private val app: PortalApplication get() = RuntimeEnvironment.getApplication() as PortalApplication
    private val server: PortalStubServer get() = StartHost.server!!
    private lateinit var page: ActivityWebView
    private lateinit var auth: ActivityJdAuth
    private lateinit var authIntent: Intent

    @Before
    fun openPageAndAuthScreen() {
        val token = server.issueToken(1001)
        val user = server.user(1001)
        app.appComponent!!.userRepository.saveUser(UserDetail().apply {
            userId = 1001
            userName = user.getString("userName")
            chineseName = user.getString("chineseName")
            phone = user.getString("phone")
        }, token)
        FsHttpManager.setHostOverride(server.url())
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        page = open(ActivityWebView::class.java, ActivityWebView.launchIntent(app, server.url() + "/h5/inspect"))
        val web = page.findViewById<DadaWebView>(R.id.container_webview)
        val bridge = shadowOf(web).getJavascriptInterface("PortalApp")
        val message = JSONObject().put("name", "checkFace").put("params", JSONObject().put("callbackName", "onFace").toString())
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message.toString())
        idle()
        authIntent = shadowOf(page).nextStartedActivityForResult.intent
        auth = open(ActivityJdAuth::class.java, authIntent)
    }

    @After
    fun tearDown() {
        FsHttpManager.setHostOverride(null)
        ShadowCamera.clearCameraInfo()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    private fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    private fun click(view: View?) {
        view!!.performClick()
        idle()
    }

    private fun lastToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast() ?: (t.view as? TextView)?.text?.toString()
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            idle()
            assertTrue("timed out waiting for $what; last toast: ${lastToast()}", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun waitForStart(cls: Class<*>): Intent {
        var found: Intent? = null
        waitUntil("start of ${cls.simpleName}") {
            var i = shadowOf(app).nextStartedActivity
            while (i != null && i.component?.className != cls.name) i = shadowOf(app).nextStartedActivity
            found = i
            i != null
        }
        return found!!
    }

    private fun pageAnswer(): String = shadowOf(page.findViewById<DadaWebView>(R.id.container_webview)).lastLoadedUrl ?: ""

    /** Taps "start", lets the launcher load the policy, and returns the capture screen it opened. */
    private fun startCapture(): VerityFaceNormalActivity {
        click(auth.findViewById(R.id.tv_begin_verify))
        val launcher = open(IdentityLauncherActivity::class.java, waitForStart(IdentityLauncherActivity::class.java))
        val routed = waitForStart(VerityFaceNormalActivity::class.java)
        assertTrue(launcher.isFinishing)
        return open(VerityFaceNormalActivity::class.java, routed)
    }

    /** The front camera shows grey frames until the screen closes. */
    private fun showFace(screen: VerityFaceNormalActivity) {
        val preview = screen.findViewById<LinearLayout>(com.selroza.risk.identity.face.R.id.preview_parent)
            .getChildAt(0) as FsAllPreviewCameraTextureView
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        val camera = preview.cameraProxy.camera
        var frames = 0
        waitUntil("the capture to end") {
            if (!screen.isFinishing && frames++ < 10) {
                val size = camera.parameters.previewSize
                shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 128.toByte() })
            }
            screen.isFinishing
        }
    }

    private fun awaitResultPage(title: String) = waitUntil("the result page \"$title\"") { resultTitle() == title }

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
        shadowOf(page).receiveResult(authIntent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        idle()
        val answer = pageAnswer()
        assertTrue(answer, answer.startsWith("javascript:onFace("))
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
        assertTrue(auth.supportFragmentManager.findFragmentByTag("content") is FaceFragment)
        assertFalse(auth.isFinishing)
        assertFalse(pageAnswer().startsWith("javascript:onFace("))
    }

    @Test
    fun cancelledCaptureLeavesTheStartPageAndNoAnswer() {
        val screen = startCapture()
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
        assertTrue(auth.supportFragmentManager.findFragmentByTag("content") is FaceFragment)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.tv_begin_verify).visibility)
        assertFalse(auth.isFinishing)
        assertFalse(pageAnswer().startsWith("javascript:onFace("))
    }
}
