/*
 * Exercises the camera module from its CameraManager entry points: pickPhotoFromAlbum, takePhoto
 * and takeVideo each start a screen, which the tests build with Robolectric and drive by clicks
 * until the shared callback receives a CameraResult. setUp grants storage, camera and audio
 * permissions, maps the jpg and mp4 extensions, and mounts external storage with fixed StatFs
 * figures, which the free-space test later overrides. Album tests feed in real media made on the
 * fly, a noisy JPEG drawn with Bitmap and a clip encoded by the ffmpeg command line. They check
 * the returned file with BitmapFactory or ffprobe, so ffmpeg and ffprobe must be on the PATH. Work
 * the preview does off the main thread is waited out with settle, waitUntil and short sleeps.
 */
package com.velvafen.camera

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.velvafen.camera.callback.CameraCallback
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.config.PhotoConfig
import com.velvafen.camera.config.VideoConfig
import com.velvafen.camera.enumerate.SizeLevel
import com.velvafen.camera.pojo.CameraResult
import com.velvafen.camera.ui.AlbumActivity
import com.velvafen.camera.ui.AlbumResourceType
import com.velvafen.camera.ui.CameraActivity
import com.velvafen.camera.ui.adapter.MediaAdapter
import com.velvafen.camera.ui.fragments.PhotoFragment
import com.velvafen.camera.ui.fragments.PreviewFragment
import com.velvafen.camera.ui.fragments.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.velvafen.camera.utils.FileUtil
import com.velvafen.camera.utils.SingleThreadTool
import io.microshow.rxffmpeg.RxFFmpegInvoke
import com.velvafen.camera.utils.Utils
import android.content.DialogInterface
import com.rallevex.portalmobile.ui.waitUntil
import com.rallevex.portalmobile.ui.lastToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(application = Application::class)
class CameraModuleTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every CameraResult the module hands back; each test expects at most one, and the
     * compression-failure test clears the list between rounds.
     */
    private val results = mutableListOf<CameraResult>()
    private val callback = object : CameraCallback {
        override fun onCameraResult(result: CameraResult) {
            results.add(result)
        }
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        )
        // Robolectric's MimeTypeMap knows no extensions until they are added, so jpg and mp4 are
        // registered for the module's lookups.
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("jpg", "image/jpeg")
            addExtensionMimeTypeMapping("mp4", "video/mp4")
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Registers 2,000,000 blocks with 1,000,000 free and available;
        // takeVideoWithoutFreeSpaceEndsWithCode7 re-registers the same path with only 100.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000)
    }

    /** Waits for the module's one result: a compressed [mediaType] file, returned with code 0. */
    private fun compressedResult(mediaType: String): File {
        waitUntil("result") { results.isNotEmpty() }
        // single() fails if the module answered more than once.
        val result = results.single()
        assertEquals(0, result.code)
        assertEquals(mediaType, result.mediaType)
        assertTrue(result.hadCompression)
        return File(result.path!!)
    }

    /** A JPEG a gallery holds: [w]x[h] with noise, so it is large. */
    private fun photoFile(w: Int, h: Int): File {
        // A fixed seed gives the same pixels on every run. Each pixel is opaque black ORed with a
        // random 24-bit colour, so 1600x1200 gives 1,920,000 random pixels that JPEG at quality 95
        // cannot shrink much.
        val rnd = Random(7)
        val bitmap = Bitmap.createBitmap(IntArray(w * h) { 0xFF000000.toInt() or rnd.nextInt(0xFFFFFF) }, w, h, Bitmap.Config.ARGB_8888)
        // nanoTime keeps the names apart when a test makes more than one file.
        val file = File(app.filesDir, "gallery_${System.nanoTime()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /** A video a gallery holds: [seconds] of 480x720 H.264 at a camera's bit rate, made by ffmpeg. */
    private fun videoFile(seconds: Int): File {
        val file = File(app.filesDir, "clip_${System.nanoTime()}.mp4")
        // Uses ffmpeg's lavfi test source at 480x720 and 30 fps, with time-varying noise and an 8
        // Mbit/s target, so the clip is large enough for compression to shrink.
        val ffmpeg = ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
            "testsrc=size=480x720:rate=30:duration=$seconds,noise=alls=12:allf=t", "-preset", "ultrafast", "-b:v", "8M", file.path).start()
        // A non-zero exit fails the test, with ffmpeg's error output as the message.
        check(ffmpeg.waitFor() == 0) { ffmpeg.errorStream.bufferedReader().readText() }
        // The metadata shadow does not read the file, so the duration the module asks for is
        // registered in milliseconds: 5 seconds becomes "5000".
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        return file
    }

    /** What ffprobe reads of the video stream in [file]: codec x width x height. */
    private fun probe(file: File): String {
        val ffprobe = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=codec_name,width,height", "-of", "csv=p=0:s=x", file.path).start()
        // Output is read before waitFor so a full pipe cannot stall the process. With p=0 and s=x,
        // a stream prints as, for example, "h264x480x720".
        return ffprobe.inputStream.bufferedReader().readText().trim().also { check(ffprobe.waitFor() == 0) }
    }

    /** Starts the album screen the way pickPhotoFromAlbum does and answers the gallery with [data]. */
    private fun pick(type: AlbumResourceType, config: AlbumConfig, resultCode: Int, data: Intent?): AlbumActivity {
        // The call is made from the application context, so the album screen's intent shows up on
        // the application shadow.
        CameraManager.instance.pickPhotoFromAlbum(app, type, callback, config)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(AlbumActivity::class.java, started).setup().get()
        lateinit var gallery: Intent
        waitUntil("gallery") { shadowOf(activity).peekNextStartedActivityForResult()?.also { gallery = it.intent } != null }
        shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.action)
        assertEquals(if (type == AlbumResourceType.VIDEO_ONLY) "video/*" else "image/*", gallery.type)
        // The gallery's answer, whatever resultCode and data it carries, is delivered as the album
        // screen's activity result.
        shadowOf(activity).receiveResult(gallery, resultCode, data)
        return activity
    }

    private fun albumPreview(activity: AlbumActivity): PreviewFragment {
        // The album screen puts the preview at root_layout once the pick is handled.
        waitUntil("preview screen") { activity.supportFragmentManager.findFragmentById(R.id.root_layout) is PreviewFragment }
        return activity.supportFragmentManager.findFragmentById(R.id.root_layout) as PreviewFragment
    }

    private fun shownMedia(preview: PreviewFragment): Uri? =
        (preview.binding.pagerPhotos.adapter as MediaAdapter).currentList.firstOrNull()?.uri

    /** Lets the preview's worker (path and duration look-ups) finish and hand its results to the main thread. */
    private fun settle() {
        // Each round queues a marker task on SingleThreadTool.executor, waits up to 10 s for it,
        // then idles the main looper so results posted back are handled. Three rounds let
        // main-thread steps queue more worker tasks and see them finish. The await result is not
        // checked, so a timeout lets the round go on without failing.
        repeat(3) {
            val done = CountDownLatch(1)
            SingleThreadTool.executor.execute { done.countDown() }
            done.await(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun pageView(preview: PreviewFragment, id: Int): View? {
        // ViewPager2 keeps its pages in a RecyclerView, its first child; the lookup gives null
        // while position 0 is not bound.
        val list = preview.binding.pagerPhotos.getChildAt(0) as RecyclerView
        return list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(id)
    }

    private fun tapOk(preview: PreviewFragment) {
        Thread.sleep(600) // the buttons take one tap per 500 ms
        preview.binding.btnOk.performClick()
    }

    @Test
    fun albumPhotoIsPreviewedCompressedAndReturned() {
        val original = photoFile(1600, 1200)
        // The original must exceed 100 KiB, so the size comparison after compression has room to
        // show a drop.
        assertTrue(original.length() > 100 * 1024)
        // Size480 is requested; the result is checked below against a longest side of 1280.
        val activity = pick(AlbumResourceType.PHOTO_ONLY, AlbumConfig.Builder().photoSize(SizeLevel.Size480).build(),
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(original)))
        val preview = albumPreview(activity)
        settle()
        // Both the shown Uri and a bound page are needed before the image view's visibility can be
        // read.
        waitUntil("preview") { shownMedia(preview) == Uri.fromFile(original) && pageView(preview, R.id.imagePreview) != null }
        assertEquals(View.VISIBLE, pageView(preview, R.id.imagePreview)!!.visibility)
        waitUntil("picture drawn") { (pageView(preview, R.id.imagePreview) as ImageView).drawable != null }

        tapOk(preview)
        val compressed = compressedResult("image")
        assertNotEquals(original.absolutePath, compressed.absolutePath)
        assertTrue("${compressed.length()} < ${original.length()}", compressed.length() in 1 until original.length())
        // inJustDecodeBounds reads only the dimensions, so the compressed file's size is checked
        // without decoding its pixels.
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        compressed.inputStream().use { android.graphics.BitmapFactory.decodeStream(it, null, bounds) }
        assertTrue(maxOf(bounds.outWidth, bounds.outHeight) <= 1280)
        // Compression writes a new file and leaves the picked one in place.
        assertTrue(original.exists())
    }

    @Test
    fun albumPhotoUnderIgnoreSizeIsReturnedAsIs() {
        // At 200x150 the photo falls under the 500.0 ignore size, so the picked path comes back
        // unchanged with no compressed copy.
        val original = photoFile(200, 150)
        val activity = pick(AlbumResourceType.PHOTO_ONLY, AlbumConfig.Builder().photoIgnoreSize(500.0).build(),
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(original)))
        val preview = albumPreview(activity)
        settle()
        tapOk(preview)
        waitUntil("result") { results.isNotEmpty() }
        assertEquals(0, results.single().code)
        assertEquals(original.absolutePath, results.single().path)
    }

    @Test
    fun albumVideoWithinLimitsIsCompressedAndReturnedAfterACancelledTry() {
        val original = videoFile(5)
        // With a 1.0 ignore size the 5 s clip is compressed, and its 5000 ms lies between the 3000
        // and 10000 limits.
        val config = AlbumConfig.Builder().videoIgnoreSize(1.0).videoMinDuration(3_000).videoMaxDuration(10_000).build()
        val activity = pick(AlbumResourceType.VIDEO_ONLY, config, Activity.RESULT_OK, Intent().setData(Uri.fromFile(original)))
        val preview = albumPreview(activity)
        settle()
        waitUntil("preview") { shownMedia(preview) != null && pageView(preview, R.id.video_viewer) != null }
        assertEquals(View.VISIBLE, pageView(preview, R.id.video_viewer)!!.visibility)

        // cancelled while ffmpeg runs: the progress closes and nothing comes back
        tapOk(preview)
        // A file starting with "pre_" in the cache directory shows ffmpeg is already writing, so
        // exit() lands mid-compression.
        waitUntil("ffmpeg output") { FileUtil.getAutoCacheDir(app).list()!!.any { it.startsWith("pre_") } }
        RxFFmpegInvoke.getInstance().exit()
        waitUntil("cancel") { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(results.isEmpty())

        // A second tap after the cancelled one starts compression again, and this time it returns
        // an H.264 480x720 file smaller than the original.
        tapOk(preview)
        val compressed = compressedResult("video")
        assertEquals("h264x480x720", probe(compressed))
        assertTrue("${compressed.length()} < ${original.length()}", compressed.length() < original.length())
    }

    @Test
    fun albumVideoOverMaxDurationIsRefused() {
        // The 20 s clip's registered 20000 ms exceeds the 10000 limit, so tapping OK shows a toast
        // from the custom toast layout and returns nothing.
        val original = videoFile(20)
        val config = AlbumConfig.Builder().videoMinDuration(3_000).videoMaxDuration(10_000).build()
        val activity = pick(AlbumResourceType.VIDEO_ONLY, config, Activity.RESULT_OK, Intent().setData(Uri.fromFile(original)))
        val preview = albumPreview(activity)
        settle()
        tapOk(preview)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.isEmpty())
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.cm_tv_message)
        assertEquals("视频最长不能多于10秒", toast.text.toString())
    }

    @Test
    fun albumVideoStillTooLargeAfterCompressionClosesTheProgressAndIsRefused() {
        val original = videoFile(5)
        // The 0.01 maximum data size is below anything compression produces. After compressing,
        // the module refuses the file and must also have closed its progress dialog.
        val config = AlbumConfig.Builder().videoIgnoreSize(1.0).videoMaxDataSize(0.01).build()
        val preview = albumPreview(pick(AlbumResourceType.VIDEO_ONLY, config, Activity.RESULT_OK, Intent().setData(Uri.fromFile(original))))
        settle()
        tapOk(preview)
        waitUntil("toast") { lastToast() == "视频文件过大" }
        assertTrue("compression dialog still open", !ShadowDialog.getLatestDialog().isShowing)
        assertTrue(results.isEmpty())
    }

    private fun openCamera(): Pair<CameraActivity, NavHostFragment> {
        // Reads the intent that the preceding takePhoto or takeVideo call started on the
        // application.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        // The camera screen's navigation host sits at fragmentNavHost; its primary navigation
        // fragment, read by current, is the page on show.
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentNavHost) as NavHostFragment
        return activity to host
    }

    private fun current(host: NavHostFragment): Fragment? = host.childFragmentManager.primaryNavigationFragment

    @Test
    fun takePhotoCapturesPreviewsAndReturnsCompressedPhoto() {
        // The front lens is used, with compression on and a 10.0 ignore size. The captured
        // picture, checked below to exceed 10 KiB, must come back as a smaller file.
        val config = PhotoConfig.Builder().size(SizeLevel.Size480).lensFacing(1).isCompression(true).ignoreSize(10.0).build()
        CameraManager.instance.takePhoto(app, callback, config)
        val (activity, host) = openCamera()
        waitUntil("photo screen") { current(host) is PhotoFragment }
        val photo = current(host) as PhotoFragment
        assertTrue(!activity.isFinishing)
        // Like OK, the capture button accepts only one tap per 500 ms.
        Thread.sleep(600)
        photo.binding.btnTakePicture.performClick()
        waitUntil("preview") { current(host) is PreviewFragment }
        val preview = current(host) as PreviewFragment
        val captured = File(shownMedia(preview)!!.path!!)
        assertTrue(captured.length() > 10 * 1024)

        tapOk(preview)
        assertTrue(compressedResult("image").length() in 1 until captured.length())
    }

    @Test
    fun takeVideoRecordsPreviewsAndReturnsCompressedVideo() {
        val config = VideoConfig.Builder().size(SizeLevel.Size480).lensFacing(1).minDuration(2).maxDuration(10)
            .isCompression(true).ignoreSize(1.0).minAvailable(1L).build()
        CameraManager.instance.takeVideo(app, callback, config)
        val (activity, host) = openCamera()
        waitUntil("video screen") { current(host) is VideoFragment }
        val video = current(host) as VideoFragment
        assertTrue(!activity.isFinishing)
        Thread.sleep(600)
        video.binding.btnRecordVideo.performClick()
        // Four seconds of main-looper time pass between the start and stop taps. That is over the
        // 2 s minimum and under the 10 s maximum, so the recording reaches the preview.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        Thread.sleep(600)
        video.binding.btnRecordVideo.performClick()
        waitUntil("preview") { current(host) is PreviewFragment }
        val recorded = File(shownMedia(current(host) as PreviewFragment)!!.path!!)
        assertTrue(recorded.length() > 0)

        tapOk(current(host) as PreviewFragment)
        val compressed = compressedResult("video")
        assertEquals("h264x480x720", probe(compressed))
        assertTrue("${compressed.length()} < ${recorded.length()}", compressed.length() < recorded.length())
    }

    @Test
    fun albumPhotoThatFailsCompressionFollowsCompressionFailUpload() {
        // a picked item that can't be read (here a folder named like a picture)
        val broken = File(app.filesDir, "broken.jpg").apply { mkdirs() }
        // Both settings run in one test. With false, the session must end with code 6 and the
        // retry message; with true, it must return the unreadable item itself with hadCompression
        // false.
        for (failUpload in listOf(false, true)) {
            // Clearing the list each round lets single() see only that round's answer; each round
            // also opens a fresh album screen through pick.
            results.clear()
            val config = AlbumConfig.Builder().photoIgnoreSize(1.0).compressionFailUpload(failUpload).build()
            val preview = albumPreview(pick(AlbumResourceType.PHOTO_ONLY, config, Activity.RESULT_OK, Intent().setData(Uri.fromFile(broken))))
            settle()
            tapOk(preview)
            waitUntil("result") { results.isNotEmpty() }
            val result = results.single()
            if (failUpload) {
                assertEquals(0, result.code)
                assertEquals(broken.absolutePath, result.path)
                assertTrue(!result.hadCompression)
            } else {
                assertEquals(6, result.code)
                assertEquals("压缩失败，请重试", result.msg)
            }
        }
    }

    private fun startRecording(config: VideoConfig): Pair<CameraActivity, VideoFragment> {
        CameraManager.instance.takeVideo(app, callback, config)
        val (activity, host) = openCamera()
        waitUntil("video screen") { current(host) is VideoFragment }
        return activity to current(host) as VideoFragment
    }

    @Test
    fun takeVideoShorterThanMinimumIsDropped() {
        val (_, video) = startRecording(VideoConfig.Builder().minDuration(2).minAvailable(1L).build())
        Thread.sleep(600)
        video.binding.btnRecordVideo.performClick()
        // One second is under the 2 s minimum, so stopping drops the clip with a toast and resets
        // the record button's label instead of opening the preview.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(600)
        video.binding.btnRecordVideo.performClick()
        waitUntil("toast") { ShadowToast.getLatestToast() != null }
        assertEquals("视频最短不能少于2秒", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.cm_tv_message).text.toString())
        assertEquals("重新开始拍摄", video.binding.btnVideoDesc.text.toString())
        assertTrue(results.isEmpty())
    }

    @Test
    fun takeVideoWithoutFreeSpaceEndsWithCode7() {
        // Only 100 available blocks are registered, so opening the video screen shows the storage
        // dialog kept in Utils.dialog. Confirming it ends the session with code 7 and finishes the
        // camera screen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 100, 100)
        val (activity, _) = startRecording(VideoConfig.Builder().minAvailable(1L).build())
        Utils.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, results.single().code)
        assertEquals(app.getString(R.string.cm_not_enough_storage_space), results.single().msg)
        assertTrue(activity.isFinishing)
    }
}
