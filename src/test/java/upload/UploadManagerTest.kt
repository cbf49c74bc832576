/*
 * Runs UploadManager against a PortalStubServer started on a free port, initialised with options
 * aimed at that server for signatures and file storage. Each test writes a file, starts an upload
 * and waits in Result.await, which runs the main looper until a callback gives an address or an
 * error; the event listener separately collects the code of each final result. The server is
 * stopped after each test.
 */
package upload

import android.os.Looper
import app.upload.engine.ProgressUploadCallback
import app.upload.engine.UploadEventListener
import app.upload.engine.UploadException
import java.io.File
import java.net.URL
import java.util.Collections
import java.util.HashMap
import java.util.Random
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.PortalStubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UploadManagerTest {
    private lateinit var server: PortalStubServer
    /**
     * Written from callbacks, so the list is synchronized; a result without an exception is
     * recorded as an empty string.
     */
    private val events = Collections.synchronizedList(ArrayList<String>())

    @Before
    fun setUp() {
        server = PortalStubServer.start(0)
        // as PortalApplication.initUploadSdk builds it, with the hosts pointed at the stand-in
        val options = UploadRequestBuilder()
        options.fileKey = server.url() + "/portal/file/signature/v4"
        options.source = AppId.A_PORTAL
        // endpoint is passed as a JSON string whose qiniuUploadUrl names the server root.
        options.endpoint = JSONObject().put("qiniuUploadUrl", server.url() + "/").toString()
        options.uploader = object : UploadEventListener {
            override fun onEvent(stepId: String, params: HashMap<String, Any>?) {}
            override fun onResult(ex: UploadException?) {
                events.add(ex?.code ?: "")
            }
        }
        UploadManager.init(RuntimeEnvironment.getApplication(), options, false)
    }

    @After
    fun tearDown() = server.stop()

    private class Result : ProgressUploadCallback {
        val progress: MutableList<Int> = Collections.synchronizedList(ArrayList())
        // Volatile because the callbacks may set these on another thread while await reads them.
        @Volatile var url: String? = null
        @Volatile var error: String? = null

        override fun onProgress(curProgress: Int) {
            progress.add(curProgress)
        }

        override fun onUploadSuccess(fileDownLoadUrl: String) {
            url = fileDownLoadUrl
        }

        override fun onUploadFail(errorCode: String, errorMsg: String?) {
            error = "$errorCode $errorMsg"
        }

        // Polls every 20 ms for up to 15 s, idling the main looper each time so callbacks posted
        // there run; on timeout it returns with both fields null, which makes the checks fail.
        fun await(): Result {
            val end = System.currentTimeMillis() + 15000
            while (url == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return this
        }
    }

    private fun file(name: String, size: Int): File {
        // Seed 7 makes equal sizes give equal bytes; the first three bytes are then set to fixed
        // values.
        val bytes = ByteArray(size).also { Random(7).nextBytes(it) }
        bytes[0] = 0xFF.toByte(); bytes[1] = 0xD8.toByte(); bytes[2] = 0xFF.toByte()
        return File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) }
    }

    @Test
    fun imageReachesTheStandInAndTheCallbackGetsItsAddressAndProgress() {
        val image = file("face.jpg", 300 * 1024)
        val result = Result()
        // as FaceFragment calls it
        UploadManager.uploadFile(7, image.absolutePath, false, false, callback = result)
        result.await()

        assertEquals(null, result.error)
        val url = result.url!!
        assertTrue(url, url.startsWith(server.url() + "/upload/files/") && url.endsWith(".jpg"))
        assertArrayEquals(image.readBytes(), URL(url).readBytes())
        // More than two progress reports, the last at 100.
        assertTrue(result.progress.toString(), result.progress.size > 2 && result.progress.last() == 100)
    }

    @Test
    fun refusedSignatureCallsBackTheFailure() {
        val text = file("notes.txt", 1024)
        val result = Result()
        UploadManager.uploadFile(12, text.absolutePath, false, false, null, result)
        result.await()

        assertEquals(null, result.url)
        // error joins code and message with a space.
        assertEquals("110001 不支持的文件类型: txt", result.error)
        assertTrue(events.toString(), events.contains("110001"))
    }
}
