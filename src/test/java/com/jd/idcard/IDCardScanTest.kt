/*
 * Drives the ID card screens by opening the scanner's camera through reflection, then feeding the
 * shadow camera preview frames. Each frame starts with key=value lines, followed by a zero byte
 * and a uniform fill. Each feed waits until another callback buffer has been added, so frames go
 * in one at a time. scanToConfirm walks the front, then the back, to the confirm page. Other tests
 * cover the face check, the flash pass, an expired card, the guide page and the camera permission
 * screen. Outcomes are read from AppConfig.result, cleared before each test.
 */
package com.jd.idcard

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.jd.idcard.entity.IDCardParams
import com.jd.idcard.ui.activitys.CameraPermissionActivity
import com.jd.idcard.ui.activitys.IDCardScannerActivity
import com.jd.idcard.ui.activitys.IDConfirmPageActivity
import com.jd.idcard.ui.activitys.IDGuidePageActivity
import com.selroza.risk.jdcn.common.camera.JDCNCameraPresenter
import com.selroza.risk.jdcn.common.camera.JDCNCameraSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The ID card screens from the permission host to the confirm page, with the engine stand-in fed frames. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IDCardScanTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Front-side text: side=1, then one newline-ended key=value line per field; the flash test
     * appends flash=1 to it.
     */
    private val front = "side=1\nidCard_Name=张三\nidCard_Sex=男\nidCard_Nation=汉\nidCard_No=11010519491231002X\nidCard_Addr=北京市朝阳区建国路1号\n"

    @Before
    fun setUp() {
        // Registers one back-facing camera at id 0, so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Cleared so a result left by an earlier test cannot satisfy this one's checks.
        AppConfig.result = null
    }

    /**
     * Puts the params under the init_params extra of an intent for the given screen, with default
     * params unless some are passed.
     */
    private fun paramsIntent(cls: Class<*>, params: IDCardParams = IDCardParams()) = Intent(app, cls).putExtra("init_params", params)

    /** Params with one of their private options set, as a caller's builder would. */
    private fun paramsWith(field: String, value: Any) =
        IDCardParams().also { p -> IDCardParams::class.java.getDeclaredField(field).apply { isAccessible = true }.set(p, value) }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Up to 3000 rounds of main-looper idling plus a 10 ms sleep, about 30 s, before failing
        // with the description.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The card's lines, then (after a 0) the rest of the picture in the grey [portrait]. */
    private fun frame(camera: Camera, text: String, portrait: Byte = 0): ByteArray {
        // The size is width * height * 3 / 2 for a YUV 4:2:0 frame, e.g. a 640 x 480 preview gives
        // 460800 bytes.
        val size = camera.parameters.previewSize
        val bytes = text.toByteArray()
        // Every byte starts as the fill value; the text then overwrites the start.
        return ByteArray(size.width * size.height * 3 / 2) { portrait }.also {
            System.arraycopy(bytes, 0, it, 0, bytes.size)
            // The zero byte lands right after the text, so the text must be shorter than the frame
            // or this index throws.
            it[bytes.size] = 0
        }
    }

    /** Opens the scanner's surface and returns the camera it opened. */
    private fun openCamera(scanner: IDCardScannerActivity): Camera {
        val view = scanner.findViewById<JDCNCameraSurfaceView>(R.id.camera_preview)
        // Calling surfaceCreated directly starts the view's camera setup without a real surface
        // being made.
        view.surfaceCreated(view.holder)
        // Reads two private fields, the scanner's presenter and then its Camera; renaming either
        // one makes these lookups throw NoSuchFieldException.
        val presenter = IDCardScannerActivity::class.java.getDeclaredField("cameraPresenter").apply { isAccessible = true }.get(scanner)
        return JDCNCameraPresenter::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(presenter) as Camera
    }

    /** Waits until the detector has handed the buffer back (it is ready for frames), then feeds one. */
    private fun feed(camera: Camera, buffersBefore: Int, text: String, portrait: Byte = 0) {
        // Waits for the count of buffers added to the camera to rise above buffersBefore; callers
        // pass 1 or 2 for the opening frames, or a count read just after a recognition.
        waitFor("detector ready") { shadowOf(camera).addedCallbackBuffers.size > buffersBefore }
        // Hands the bytes to the preview callback the scanner registered.
        shadowOf(camera).invokePreviewCallback(frame(camera, text, portrait))
    }

    /** Scans the front (its picture in the grey [portrait]) and the back; returns the confirm page it opened. */
    private fun scanToConfirm(params: IDCardParams = IDCardParams(), portrait: Byte = 0): ActivityController<IDConfirmPageActivity> {
        val controller = Robolectric.buildActivity(IDCardScannerActivity::class.java, paramsIntent(IDCardScannerActivity::class.java, params)).setup()
        val scanner = controller.get()
        val tip = scanner.findViewById<TextView>(R.id.top_tip_tv)
        // The scanner starts on the put-front tip.
        assertEquals(scanner.getString(R.string.idcard_put_front), tip.text.toString())
        val camera = openCamera(scanner)

        // A frame with no card lines goes first; the wait below holds until a buffer has been
        // added after it.
        feed(camera, 1, "no card here")
        waitFor("no-card frame handled") { shadowOf(camera).addedCallbackBuffers.size > 2 }
        // The front frame carries the fill given as portrait, which the face-check test varies.
        feed(camera, 2, front, portrait)
        waitFor("front recognized") { tip.text.toString() == scanner.getString(R.string.idcard_front_recognize_success) }
        // The count taken after the front is recognised becomes the baseline for feeding the back.
        val buffers = shadowOf(camera).addedCallbackBuffers.size
        // Two seconds of looper time let the success tip give way to the put-back tip, as asserted
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(scanner.getString(R.string.idcard_put_back), tip.text.toString())
        // Back side: side=2 with the authority and a validity range still running.
        feed(camera, buffers, "side=2\nissuingAuthority=北京市公安局朝阳分局\nvalidDate=2020.01.01-2040.01.01\n")
        waitFor("back recognized") { tip.text.toString() == scanner.getString(R.string.idcard_back_recognize_success) }
        // Another 2 s lets the scanner start the confirm page and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // nextStartedActivity removes the recorded intent; the same intent, with its extras, then
        // builds the confirm page.
        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(IDConfirmPageActivity::class.java.name, next.component!!.className)
        assertTrue(scanner.isFinishing)
        controller.destroy()
        return Robolectric.buildActivity(IDConfirmPageActivity::class.java, next).setup()
    }

    @Test
    fun scanFrontAndBackReachesConfirmPageWithFieldsReadAndVerifies() {
        val confirmController = scanToConfirm()
        val confirm = confirmController.get()
        // Reads the current text of an EditText on the confirm page.
        fun field(id: Int) = confirm.findViewById<EditText>(id).text.toString()
        assertEquals("张三", field(R.id.et_name))
        assertEquals("11010519491231002X", field(R.id.et_idcard))
        assertEquals("汉", field(R.id.et_nation))
        assertEquals("北京市朝阳区建国路1号", field(R.id.et_address))
        assertEquals("北京市公安局朝阳分局", field(R.id.et_organs))
        assertEquals("2020.01.01-2040.01.01", field(R.id.et_expiration))

        // a wrong number fails and the page stays; the right one then passes with no failure message
        confirm.findViewById<EditText>(R.id.et_idcard).setText("110105194912310021")
        confirm.findViewById<android.view.View>(R.id.ib_confirm).performClick()
        assertFalse(confirm.isFinishing)
        confirm.findViewById<EditText>(R.id.et_idcard).setText("11010519491231002X")
        confirm.findViewById<android.view.View>(R.id.ib_confirm).performClick()
        assertTrue(confirm.isFinishing)
        confirmController.destroy()
        // Success leaves code 0, an empty message, and an idcardResult JSON that includes the
        // scanned name.
        assertEquals(0, AppConfig.result!!.getInt("code"))
        assertEquals("", AppConfig.result!!.getString("message"))
        assertTrue(AppConfig.result!!.getString("idcardResult")!!.contains("\"idCard_Name\":\"张三\""))
    }

    @Test
    fun faceCheckPassesWithAClearPortraitAndFailsWithADarkOne() {
        // Sets ocrCheckType to 3 on the private field, the setting under which confirm judges the
        // portrait.
        val params = paramsWith("ocrCheckType", 3)
        // 0x80.toByte() is -128 as a signed Byte, 128 unsigned; the second run fills with 0.
        val good = scanToConfirm(params, 0x80.toByte())
        good.get().findViewById<android.view.View>(R.id.ib_confirm).performClick()
        assertTrue(good.get().isFinishing)
        good.destroy()
        assertEquals(0, AppConfig.result!!.getInt("code"))
        assertEquals("", AppConfig.result!!.getString("message"))

        // With a 0 fill, confirm keeps the page open, and the result carries code 1 and the
        // unclear-photo message.
        val bad = scanToConfirm(params, 0)
        bad.get().findViewById<android.view.View>(R.id.ib_confirm).performClick()
        assertFalse(bad.get().isFinishing)
        bad.destroy()
        assertEquals(1, AppConfig.result!!.getInt("code"))
        assertEquals("照片不清晰", AppConfig.result!!.getString("message"))
    }

    @Test
    fun flashPassPairsFrontWithFlashFrame() {
        // With needHack true the scanner is expected to prompt for a flash frame after the front.
        val params = paramsWith("needHack", true)
        val controller = Robolectric.buildActivity(IDCardScannerActivity::class.java, paramsIntent(IDCardScannerActivity::class.java, params)).setup()
        val scanner = controller.get()
        val tip = scanner.findViewById<TextView>(R.id.top_tip_tv)
        val camera = openCamera(scanner)
        feed(camera, 1, front)
        waitFor("flash asked") { tip.text.toString() == scanner.getString(R.string.idcard_prompt_flash) }
        // The same front text plus flash=1 is the frame accepted after the prompt.
        feed(camera, 2, front + "flash=1\n")
        waitFor("front recognized") { tip.text.toString() == scanner.getString(R.string.idcard_front_recognize_success) }
        controller.destroy()
    }

    @Test
    fun expiredCardShowsServerMessageAndScansBackAgain() {
        val controller = Robolectric.buildActivity(IDCardScannerActivity::class.java, paramsIntent(IDCardScannerActivity::class.java)).setup()
        val scanner = controller.get()
        val tip = scanner.findViewById<TextView>(R.id.top_tip_tv)
        val camera = openCamera(scanner)
        feed(camera, 1, front)
        waitFor("front recognized") { tip.text.toString() == scanner.getString(R.string.idcard_front_recognize_success) }
        val buffers = shadowOf(camera).addedCallbackBuffers.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A validity range that has already ended, so the back is rejected.
        feed(camera, buffers, "side=2\nissuingAuthority=北京市公安局朝阳分局\nvalidDate=2000.01.01-2010.01.01\n")
        waitFor("error shown") { tip.text.toString() == "证件已过期" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After 2 s the tip is back on put-back, and no confirm page has been started.
        assertEquals(scanner.getString(R.string.idcard_put_back), tip.text.toString())
        assertEquals(null, shadowOf(scanner).nextStartedActivity)
        controller.destroy()
    }

    @Test
    fun backWithGuidePageOpensItAndSendsNoResult() {
        // showGuidePage true makes pressing back open the guide page.
        val params = paramsWith("showGuidePage", true)
        val controller = Robolectric.buildActivity(IDCardScannerActivity::class.java, paramsIntent(IDCardScannerActivity::class.java, params)).setup()
        val scanner = controller.get()
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
        assertTrue(started(scanner).contains(IDGuidePageActivity::class.java.name))
        // Running the rest of the lifecycle means any result sent on stop or destroy would appear
        // before the null check.
        controller.pause().stop().destroy()
        assertEquals(null, AppConfig.result)
    }

    private fun started(a: android.app.Activity) =
        generateSequence { shadowOf(a).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    @Test
    fun cameraPermissionGrantedOpensScannerRefusedStopsWithMessage() {
        val granted = Robolectric.buildActivity(CameraPermissionActivity::class.java, paramsIntent(CameraPermissionActivity::class.java)).setup().get()
        val ask = shadowOf(granted).lastRequestedPermission
        // Exactly one permission, the camera, is asked for during setup.
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        granted.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(started(granted).contains(IDCardScannerActivity::class.java.name))
        assertTrue(granted.isFinishing)

        val refused = Robolectric.buildActivity(CameraPermissionActivity::class.java, paramsIntent(CameraPermissionActivity::class.java)).setup().get()
        val ask2 = shadowOf(refused).lastRequestedPermission
        refused.onRequestPermissionsResult(ask2.requestCode, ask2.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("示例应用需申请摄像头拍摄权限，以便您能正常使用身份证识别服务。", ShadowToast.getTextOfLatestToast())
        // A refused permission must not start the scanner.
        assertTrue(!started(refused).contains(IDCardScannerActivity::class.java.name))
        assertTrue(refused.isFinishing)
        // A refusal leaves code 4 in the result.
        assertEquals(4, AppConfig.result!!.getInt("code"))
    }
}
