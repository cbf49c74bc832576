/*
 * Runs the face identity SDK end to end inside Robolectric. setUp starts a PortalStubServer,
 * points FsHttpManager at it and registers a back and a front camera, and tearDown undoes all
 * three. Each test first edits the policy JSON in server.data(); startCheck then fetches an access
 * token over HTTP, calls FaceInfo.checkVerity with a callback that appends to results, and lets
 * IdentityLauncherActivity route to a face screen. showFace feeds camera frames until a result or
 * another condition appears, and each test asserts the one result code it expects. Policy edits
 * have to come before startCheck, because the launcher loads the policy while it starts.
 */
package com.selroza.risk.identity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenrelin.fcsdk.camera.FsAllPreviewCameraTextureView
import com.selroza.risk.identity.face.R
import com.selroza.risk.identity.face.activity.VerityFaceCheckActivity
import com.selroza.risk.identity.face.activity.VerityFaceDialogActivity
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity
import com.selroza.risk.identity.face.bean.IdentitySdkParams
import com.selroza.risk.identity.verify.activity.IdentityLauncherActivity
import com.selroza.risk.jdcn.common.network.FsHttpManager
import com.velvafen.verify.FaceInfo
import com.velvafen.verify.pojo.FaceBeen
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import stubserver.PortalStubServer
import java.time.Duration
import com.rallevex.portalmobile.ui.waitUntil

/** The identity SDK from FaceInfo.checkVerity to the result handed back, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityFaceFlowTest {
    /**
     * Started fresh in setUp and stopped in tearDown; tests change its data before starting a
     * check.
     */
    private lateinit var server: PortalStubServer
    /**
     * Filled by the checkVerity callback; every test expects exactly one entry by its end.
     */
    private val results = mutableListOf<FaceBeen.FaceResult>()

    @Before
    fun setUp() {
        server = PortalStubServer.start(0)
        FsHttpManager.setHostOverride(server.url())
        // Camera 0 faces back, and camera 1 faces front with orientation 270. The face screens
        // open their preview camera from this list, so both cameras must be registered before any
        // screen is built.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
    }

    @After
    fun tearDown() {
        // The camera list and host override are reset so neither carries into the next test, which
        // starts its own server.
        ShadowCamera.clearCameraInfo()
        FsHttpManager.setHostOverride(null)
        server.stop()
    }

    private fun faceToken(userId: Long): String {
        val request = Request.Builder().url(server.url() + "/inshop/admin/morning/meeting/captain/getToken")
            .header("user-token", server.issueToken(userId)).build()
        val body = OkHttpClient().newCall(request).execute().body()!!.string()
        return com.alibaba.fastjson.JSON.parseObject(
            com.alibaba.fastjson.JSON.parseObject(body).getString("content")).getString("accessToken")
    }

    /** Starts a check from a host screen and lets the launcher load the policy; returns the screen it routes to. */
    private fun startCheck(): Pair<Activity, Intent> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        FaceInfo.getInstance().checkVerity(host, faceToken(1001), "face_sdk", 10) { results.add(it) }
        // Idling the main looper runs whatever checkVerity posted, so the launcher's start is
        // recorded on the host.
        shadowOf(Looper.getMainLooper()).idle()
        val launcherIntent = shadowOf(host).nextStartedActivity
        assertEquals(IdentityLauncherActivity::class.java.name, launcherIntent.component!!.className)
        val launcher = Robolectric.buildActivity(IdentityLauncherActivity::class.java, launcherIntent).setup().get()
        var routed: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in routed. The wait also ends if
        // a result arrives without any routing; routed is then null and the !! below fails the
        // test.
        waitUntil("routing") { routed = shadowOf(launcher).nextStartedActivity; routed != null || results.isNotEmpty() }
        assertTrue(launcher.isFinishing)
        return launcher to routed!!
    }

    /** The front camera delivers grey NV21 frames of its preview size; the engine stand-in takes each as a face. */
    private fun showFace(screen: Activity, until: () -> Boolean = { results.isNotEmpty() }) {
        // The preview view is the first child of preview_parent. Reporting its surface as
        // available at 480x640 makes it open the camera whose preview callback is driven next.
        val preview = screen.findViewById<LinearLayout>(R.id.preview_parent).getChildAt(0) as FsAllPreviewCameraTextureView
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 480, 640)
        val camera = preview.cameraProxy.camera
        var frames = 0
        waitUntil("the verification result") {
            // Frames are sent only on the first 30 polls; after that the wait keeps checking
            // until() with no new frames. Each frame is width*height*3/2 bytes, the NV21 size: a
            // 640x480 preview gives 460800 bytes, all set to 128.
            if (frames++ < 30) {
                val size = camera.parameters.previewSize
                shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 128.toByte() })
            }
            until()
        }
    }

    @Test
    fun launcherRoutesToTheScreenThePolicyNames() {
        // "nosense" in the verification config routes to VerityFaceDialogActivity, with
        // IdentitySdkParams whose userId matches the 1001 used for the token.
        server.data().getJSONObject("face").getJSONObject("policy").getJSONObject("verificationSdk")
            .getJSONObject("config")["face_ui_type"] = "nosense"
        val (_, routed) = startCheck()
        assertEquals(VerityFaceDialogActivity::class.java.name, routed.component!!.className)
        val params = routed.getSerializableExtra("IdentitySdkParams") as IdentitySdkParams
        assertEquals("1001", params.userId)
        // The sheet opens from that intent; leaving it ends the session as cancelled.
        val sheet = Robolectric.buildActivity(VerityFaceDialogActivity::class.java, routed).setup().get()
        sheet.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back on the sheet ends the session with code "3".
        assertEquals("3", results.single().code)
    }

    @Test
    fun olderFullScreenAlsoCapturesAndVerifies() {
        // "check" routes to VerityFaceCheckActivity, and the frames fed in end the session with
        // code "0".
        server.data().getJSONObject("face").getJSONObject("policy").getJSONObject("verificationSdk")
            .getJSONObject("config")["face_ui_type"] = "check"
        val (_, routed) = startCheck()
        assertEquals(VerityFaceCheckActivity::class.java.name, routed.component!!.className)
        showFace(Robolectric.buildActivity(VerityFaceCheckActivity::class.java, routed).setup().get())
        assertEquals("0", results.single().code)
    }

    @Test
    fun riskyEnvironmentEndsWithItsCodeAfterTheOneButtonDialog() {
        // User 1001 is listed as risky and the UI type is left as it is; the routed intent is
        // opened as VerityFaceNormalActivity. Frames run until a dialog is showing rather than
        // until a result arrives.
        server.data().getJSONObject("face").getJSONArray("riskyUsers").add(1001)
        val (_, routed) = startCheck()
        val screen = Robolectric.buildActivity(VerityFaceNormalActivity::class.java, routed).setup().get()
        showFace(screen) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The two-button row is hidden, so vf_dialog_sure_know is the only way out, and tapping it
        // gives code "6".
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.vf_dialog_double).visibility)
        dialog.findViewById<View>(R.id.vf_dialog_sure_know).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("6", results.single().code)
    }

    @Test
    fun returningFromFaqWithNoRetriesLeftStartsDetectionAgain() {
        // No retries are left, and an enabled FAQ link points at the server's /faq.
        server.data().getJSONObject("face").getJSONObject("policy").getJSONObject("verificationSdk").getJSONObject("config").putAll(mapOf(
            "face_ui_type" to "check", "sdk_verification_retry_count" to "0",
            "faqFlag" to "true", "faqUrl" to server.url() + "/faq", "faqText" to "常见问题"))
        val (_, routed) = startCheck()
        val controller = Robolectric.buildActivity(VerityFaceCheckActivity::class.java, routed).setup()
        controller.get().findViewById<View>(R.id.faq).performClick()
        // Tapping the FAQ link and running the screen through stop and restart stands for leaving
        // to the FAQ and coming back. Detection must still run afterwards and succeed with "0".
        controller.pause().stop().restart().start().resume()
        showFace(controller.get())
        assertEquals("0", results.single().code)
    }

    @Test
    fun retryAfterATimeoutWithoutActionRulesStartsDetectionAgain() {
        // face_action_rules is removed from the faceSdk config. Eleven seconds of main-looper time
        // then pass with no frames, and the timeout dialog must show this message.
        server.data().getJSONObject("face").getJSONObject("policy").getJSONObject("faceSdk").getJSONObject("config").remove("face_action_rules")
        val (_, routed) = startCheck()
        val screen = Robolectric.buildActivity(VerityFaceNormalActivity::class.java, routed).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("刷脸超时，请再试一次", dialog.findViewById<TextView>(R.id.vf_dialog_message).text.toString())
        // The positive button retries, and frames fed after it must end the session with "0".
        dialog.findViewById<View>(R.id.vf_dialog_positive).performClick()
        showFace(screen)
        assertEquals("0", results.single().code)
    }
}
