/*
 * Records video with CameraX. Once permission is granted it binds a preview and a VideoCapture use
 * case to the view lifecycle, and the record button switches recording on and off through
 * recordVideo. While recording, a Handler on the main looper, driven by a Runnable that reposts
 * itself, counts seconds in currTime, shows the count and stops recording on its own when
 * maxDuration is reached. On save, the file is dropped if the user backed out or the clip is
 * shorter than minDuration. Otherwise it becomes a Media that is previewed at once, or kept until
 * onResume if paused, and may also be copied to the album.
 */
package com.velvafen.camera.ui.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.analyzer.fitSystemWindows
import com.velvafen.camera.analyzer.mainExecutor
import com.velvafen.camera.analyzer.onWindowInsets
import com.velvafen.camera.analyzer.saveVideoToAlbum
import com.velvafen.camera.analyzer.setBottomMargin
import com.velvafen.camera.analyzer.setEndMargin
import com.velvafen.camera.analyzer.setOnAvoidMultipleClickListener
import com.velvafen.camera.analyzer.setTopMargin
import com.velvafen.camera.config.CameraConfig
import com.velvafen.camera.config.VideoConfig
import com.velvafen.camera.databinding.CmFragmentVideoBinding
import com.velvafen.camera.enumerate.ResultCode
import com.velvafen.camera.manager.SharedPrefsManager
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.utils.DevLog
import com.velvafen.camera.utils.FileUtil
import com.velvafen.camera.utils.ScreenMetricsCompat
import com.velvafen.camera.utils.Utils
import java.io.File
import java.io.FileInputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 自定义视频相机
 */
@SuppressLint("RestrictedApi")
class VideoFragment : BaseFragment<CmFragmentVideoBinding>(R.layout.cm_fragment_video) {

    /**
     * Set by each successful bind in startCamera; kept so the next bind can detach the old
     * camera's state observers first.
     */
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Elapsed whole seconds, advanced by mHandler once per tick and reset to 0 in onResume or
     * after a too-short clip.
     */
    var currTime = 0
    /**
     * Set by onBackPressed before it forces a stop, so onVideoSaved deletes the file instead of
     * keeping it.
     */
    var isBack = false
    /**
     * While true, onVideoSaved neither previews nor shows a toast; a kept clip waits in media for
     * onResume.
     */
    var isPause = false
    /**
     * Flipped at the end of every recordVideo call, so it reads true between a start and the next
     * stop request.
     */
    private var isRecording = false
    /**
     * Result of the last accepted clip; non-null only while it waits for onResume to open its
     * preview.
     */
    var media: Media? = null
    private var preview: Preview? = null
    private var videoCapture: VideoCapture? = null
    /**
     * Null when CameraManager's config is not a VideoConfig, in which case every use below falls
     * back to its inline default.
     */
    internal var videoConfig: VideoConfig? = null
    private val displayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    private val prefs by lazy {
        SharedPrefsManager.newInstance(requireContext())
    }
    /**
     * Stays -1 until onPermissionGranted reads the preview's display, so before that no display
     * change matches.
     */
    private var displayId: Int = -1
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    // 拍摄动画
    private val animateRecord by lazy {
        // Pulses the record button's alpha between 1 and 0.5 forever, back and forth, until
        // recordVideo or onError cancels it.
        ObjectAnimator.ofFloat(binding.btnRecordVideo, View.ALPHA, 1F, 0.5F).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator) = Unit
                override fun onAnimationEnd(p0: Animator) = Unit
                override fun onAnimationRepeat(p0: Animator) = Unit

                override fun onAnimationStart(p0: Animator) {
                    binding.btnRecordVideo.setImageResource(R.mipmap.cm_take_video_stop)
                }

            })
            // On cancel the button goes back to the start icon and full alpha, because the
            // cancelled animation can leave alpha anywhere between 1 and 0.5.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator) {
                    binding.btnRecordVideo.setImageResource(R.mipmap.cm_take_video_start)
                    binding.btnRecordVideo.alpha = 1f
                }

                override fun onAnimationEnd(p0: Animator) = Unit

                override fun onAnimationRepeat(p0: Animator) = Unit

                override fun onAnimationStart(p0: Animator) = Unit
            })
        }
    }

    /**
     * Inflated lazily on first access, and binding below returns this same instance every time.
     */
    private val viewBinding: CmFragmentVideoBinding by lazy {
        CmFragmentVideoBinding.inflate(
            layoutInflater
        )
    }

    /**
     * 屏幕横竖发生变化时更新相机角度
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(p0: Int) = Unit
        override fun onDisplayRemoved(p0: Int) = Unit

        // Only the display the preview sits on is followed, so both use cases keep producing
        // frames in the current screen rotation.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == this@VideoFragment.displayId) {
                preview?.targetRotation = view.display.rotation
                videoCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Each run posts message 1 at once and queues itself again one second later, so mHandler ticks
     * every second until stopTime removes it.
     */
    @Suppress("DEPRECATION")
    private val mRunnable = object : Runnable {
        override fun run() {
            // 首先发送消息
            mHandler.obtainMessage(1).sendToTarget()
            // 指定一秒后再次发送消息
            mHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Bound to the main looper, so the tick can update views and call recordVideo on the UI
     * thread.
     */
    @Suppress("DEPRECATION")
    var mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    DevLog.e("info", "currTime:" + currTime)
                    binding.btnVideoDesc.text = Utils.getTimeStr(currTime)

                    // When currTime equals maxDuration during recording, the tick stops the
                    // recording and does not increment. With maxDuration 15, the tick that shows
                    // 15 stops it, and later ticks keep showing 15 until onVideoSaved calls
                    // stopTime. If maxDuration is null, no Int matches and the count always grows.
                    when (currTime) {
                        videoConfig?.maxDuration -> if (isRecording) {
                            recordVideo()
                        }
                        else -> currTime += 1
                    }
                }
            }
        }
    }

    /**
     * @param width  - preview width
     * @param height - preview height
     * @return       - suitable target aspect ratio
     * @see [androidx.camera.core.AspectRatio]
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Takes long side over short side, so orientation does not matter. For example, 480x720
        // gives 1.5, which is 0.167 from 4:3 and 0.278 from 16:9, so 4:3 is picked; 1080x1920
        // gives 1.778, so 16:9 is picked. Ties go to 4:3.
        val previewRatio: Double = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }

        return AspectRatio.RATIO_16_9
    }

    /**
     * 检查是否有可用空间
     */
    private fun checkAvailable() = if (FileUtil.getSdAvaliableSize() < 1048576 * (videoConfig?.minAvailable
            ?: 1024L)
    ) {
        // The threshold is 1048576 times minAvailable, or 1024 when unset, giving 1073741824 in
        // the units getSdAvaliableSize returns. Below it, a dialog is shown and dismissing it
        // reports Code7 through callbackFinsh.
        Utils.showDialog(
            requireContext(),
            getString(R.string.cm_message_not_enough_space)
        ) { _, _ ->
            callbackFinsh(ResultCode.Code7.code(), getString(R.string.cm_not_enough_storage_space), "", false, true, "")
        }
    } else Unit

    /**
     * 初始化其他控件
     */
    private fun initViews() {
        // Margins are set from system bar insets: in portrait the record button clears the bottom
        // bar, in landscape the right one. The title and back button clear the top bar.
        activity?.window?.fitSystemWindows()
        // 录制按钮
        binding.btnRecordVideo.onWindowInsets { view, inset ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.setBottomMargin(inset.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            } else {
                view.setEndMargin(inset.getInsets(WindowInsetsCompat.Type.systemBars()).right)
            }
        }
        binding.cmTvTitle.onWindowInsets { view, inset ->
            view.setTopMargin(inset.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        //返回键
        binding.btnBack.onWindowInsets { view, inset ->
            view.setTopMargin(inset.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
        // 本地剩余空间检查
        checkAvailable()
    }

    /**
     * 相机状态变化回调
     */
    private fun observeCameraState(cameraInfo: CameraInfo) =
        cameraInfo.cameraState.observe(viewLifecycleOwner) { cameraState ->
            run {
                // The state change is only logged, with no effect on recording.
                when (cameraState.type) {
                    CameraState.Type.PENDING_OPEN -> DevLog.e("CameraInfo", "待打开")
                    CameraState.Type.OPENING -> DevLog.e("CameraInfo", "打开中")
                    CameraState.Type.OPEN -> DevLog.e("CameraInfo", "已打开")
                    CameraState.Type.CLOSING -> DevLog.e("CameraInfo", "关闭中")
                    CameraState.Type.CLOSED -> DevLog.e("CameraInfo", "已关闭")
                }
            }

            // 出现任何错误时重新启动相机
            cameraState.error?.let {
                // Any error state rebinds from scratch. startCamera removes the old camera's
                // observers first, so repeated errors do not stack observers.
                startCamera()
            }
        }

    /**
     * 录制视频
     */
    @SuppressLint("MissingPermission")
    private fun recordVideo() {
        // videoCapture is only set inside startCamera's provider listener, so a tap before binding
        // finishes throws here.
        val localVideoCapture = videoCapture ?: throw IllegalStateException("相机初始化失败")
        // Options fot the output video file
        val outputOptions = VideoCapture.OutputFileOptions
            .Builder(createFile(outputDirectory, videoConfig?.videoType?.suffix() ?: "mp4"))
            .build()

        //开启和结束拍摄
        if (!isRecording) {

            // The timer starts before startRecording, so the first tick shows 0 and then currTime
            // becomes 1.
            animateRecord.start()
            startTime()

            // Start recording
            localVideoCapture.startRecording(
                outputOptions,
                requireContext().mainExecutor(),
                object : VideoCapture.OnVideoSavedCallback {
                    override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
                        stopTime()
                        // stopTime runs before the null check, so the seconds counter stops even
                        // when no URI comes back.
                        val savedUri = outputFileResults.savedUri ?: return

                        // 页面终止
                        if (isBack) {
                            // The user left through back, so the clip is removed and neither
                            // preview nor album copy happens.
                            deleteFileOrDirectory(File(savedUri.path.orEmpty()))
                            return
                        }

                        // Because the first tick counts 0 as 1, currTime is one ahead of the
                        // seconds shown. With minDuration 3, stopping after "3" was displayed
                        // leaves currTime 4, and 4-1 is not below 3, so the clip is kept. Stopping
                        // after "2" leaves 3, and 2 < 3, so it is deleted.
                        DevLog.d(TAG, "---------------- $currTime")
                        // 校验视频时长
                        if (currTime - 1 < (videoConfig?.minDuration ?: 3)) {
                            deleteFileOrDirectory(File(savedUri.path.orEmpty()))
                            // When paused, the deletion happens silently; onResume then resets
                            // currTime and the label.
                            if (isPause) {
                                return
                            }
                            showToast("视频最短不能少于" + videoConfig?.minDuration + "秒")
                            binding.btnVideoDesc.text = "重新开始拍摄"
                            currTime = 0
                            return
                        }

                        // The ignoreSize, compressionFailUpload and isCompression settings travel
                        // with the Media, defaulting to 5.0, false and false.
                        media = Media(
                            savedUri,
                            true,
                            videoConfig?.ignoreSize ?: 5f.toDouble(),
                            videoConfig?.compressionFailUpload ?: false,
                            videoConfig?.isCompression ?: false
                        )

                        // Opening a preview needs a visible fragment, so while paused the media is
                        // kept and onResume opens it.
                        if (isPause.not()) {
                            media?.let {
                                openPreview(it)
                                media = null
                            }
                        }

                        // The album copy runs on the IO dispatcher inside lifecycleScope,
                        // separately from the preview opened above. An empty or null result path
                        // reports Code3 through callbackFinsh.
                        videoConfig?.also {
                            if (it.isSaveDCIM) {
                                lifecycleScope.launch {
                                    val path = withContext(Dispatchers.IO) {
                                        val videoInput =
                                            FileInputStream(File(savedUri.path.orEmpty()))
                                        videoInput.use { input: FileInputStream ->
                                            input.saveVideoToAlbum(
                                                requireContext(),
                                                "CM-VID" + System.currentTimeMillis() + "." + videoConfig?.videoType?.suffix(),
                                                null
                                            )?.path
                                        }
                                    }

                                    if (path.isNullOrEmpty()) {
                                        callbackFinsh(
                                            ResultCode.Code3.code(),
                                            "拍摄视频保存失败，请检查相册容量或权限后再试",
                                            "",
                                            false,
                                            false,
                                            ""
                                        )
                                    }
                                }
                            }
                        }

                    }

                    override fun onError(
                        videoCaptureError: Int,
                        message: String,
                        cause: Throwable?
                    ) {
                        // Error resets the button animation and timer, then reports Code2 with
                        // CameraX's message.
                        animateRecord.cancel()
                        stopTime()
                        callbackFinsh(ResultCode.Code2.code(), "视频拍摄失败: $message", "", false, false, "")
                    }
                })
        } else {
            // Stopping only requests the end; the timer keeps ticking until onVideoSaved or
            // onError calls stopTime.
            animateRecord.cancel()
            localVideoCapture.stopRecording()
        }
        // The flag changes after both branches, so the tick in mHandler and onPause see the new
        // state for the next call.
        isRecording = !isRecording
    }

    private fun showToast(message: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.cm_toast_layout, null)
        view.findViewById<TextView>(R.id.cm_tv_message).text = message
        Toast(context).apply {
            setGravity(Gravity.CENTER, 0, 0)
            duration = Toast.LENGTH_SHORT
            this.view = view
        }.show()
    }

    /** Initialize CameraX, and prepare to bind the camera use cases  */
    private fun startCamera() {
        // The callers post this call or make it after layout, because display.rotation below needs
        // a previewView attached to a display.
        val localPreviewView = binding.previewView

        val cameraProviderFuture = ProcessCameraProvider.getInstance(
            requireContext()
        )

        cameraProviderFuture.addListener({

            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = cameraProviderFuture.get()

            //屏幕尺寸
            val screenSize: Size = CameraManager.instance.mContext?.run {
                // Falls back to 1080x1920 when CameraManager has no context.
                ScreenMetricsCompat.getScreenSize(this)
            } ?: Size(1080, 1920)

            // The configured size defaults to 480x720; a 0 in either dimension means "use the
            // screen size" for both the aspect choice and the video resolution.
            val size: Size = videoConfig?.size?.size() ?: Size(480, 720)
            // 配置尺寸为0时使用屏幕尺寸
            val width: Int
            val height: Int
            if (size.width == 0 || size.height == 0) {
                width = screenSize.width
                height = screenSize.height
            }else {
                width = size.width
                height = size.height
            }

            // Both use cases start in the current rotation, and displayListener keeps them updated
            // afterwards.
            val rotation = localPreviewView.display.rotation

            // CameraProvider
            val localCameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

            // 适配16:9或4:3
            val aspectRatio = aspectRatio(width, height)

            // 此参数将会与VideoCapture绑定当做预览图像进行显示
            preview = Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(rotation)
                .build()

            val videoCaptureConfig = VideoCapture.DEFAULT_CONFIG.config
            var videoSize = if (size.width == 0 || size.height == 0) {
                Size(screenSize.width, screenSize.height)
            } else {
               size
            }
            // 视频尺寸
            videoCapture = VideoCapture.Builder()
                    .setTargetResolution(videoSize)
                    //帧率
                    .setVideoFrameRate(videoConfig?.frameRate ?: 24)
                    .build()

            // Must unbind the use-cases before rebinding them
            camera?.cameraInfo?.cameraState?.removeObservers(viewLifecycleOwner)
            // Everything is unbound before rebinding, because startCamera can run again after a
            // camera error and the new use cases must replace the old ones.
            localCameraProvider.unbindAll()

            try {
                // A variable number of use-cases can be passed here -
                // camera provides access to CameraControl & CameraInfo
                camera = localCameraProvider.bindToLifecycle(
                    viewLifecycleOwner, lensFacing, preview, videoCapture
                )

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(localPreviewView.getSurfaceProvider())
                // Observation is set only after a successful bind, on the new camera's info.
                camera?.cameraInfo?.let { observeCameraState(it) }
            } catch (exc: Exception) {
                // A bind failure closes any shown dialog and reports Code4 with the exception
                // text.
                Utils.dismissDialog()
                callbackFinsh(ResultCode.Code4.code(), "录视频初始化失败" + exc, "", false, true, "")
                DevLog.e(TAG, "绑定失败" + exc)
            }

        }, ContextCompat.getMainExecutor(requireContext()))
    }


    /**
     * A zero delay makes the first tick run on the next main-loop pass.
     */
    private fun startTime() = mHandler.postDelayed(mRunnable, 0)

    /**
     * Removes only the queued Runnable; messages already sent to mHandler are still handled.
     */
    private fun stopTime() = mHandler.removeCallbacks(mRunnable)

    /**
     * Satisfies BaseFragment through the lazily inflated viewBinding.
     */
    override val binding: CmFragmentVideoBinding get() = viewBinding

    /**
     * 返回监听
     */
    override fun onBackPressed() {
        // Sets isBack first so that the save callback from this stop deletes the file.
        if (isRecording) {
            isBack = true
            recordVideo()
        }
        callbackFinsh(ResultCode.Code1.code(), "页面返回", "", false, true, "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated so display events stop once the view is
        // gone.
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onPause() {
        super.onPause()
        // isPause is set before the forced stop so the save callback defers preview to onResume.
        isPause = true
        if (isRecording) recordVideo()
    }

    override fun onPermissionGranted() {
        val localPreviewView = binding.previewView
        localPreviewView.post {
            // Posted so the view is attached and has a display; if it still has none, the id stays
            // -1 and rotation updates never match.
            displayId = localPreviewView.display?.displayId ?: -1
            startCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        isBack = false
        isPause = false
        // Opens a clip that was accepted while the fragment was paused, then clears it so it opens
        // only once.
        if (media != null) {
            openPreview(media!!)
            media = null
        }
        // Resets the counter so the next recording starts from 0.
        currTime = 0
        binding.btnVideoDesc.text = "点击开始拍摄"
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = CameraManager.instance.mConfig
        if (config is VideoConfig) {
            videoConfig = config
        } else {
            // finish() does not end this method, so videoConfig stays null here and the lens check
            // below falls through to the front camera.
            activity?.finish()
        }
        // 摄像头选择器
        lensFacing = if (videoConfig?.lensFacing == CameraConfig.BACK) {
            CameraSelector.DEFAULT_BACK_CAMERA
        } else {
            CameraSelector.DEFAULT_FRONT_CAMERA
        }
        // checkAvailable runs from here on every view creation, so low storage is reported before
        // any recording starts.
        initViews()
        // A null handler delivers display callbacks on the calling thread's looper, here the main
        // one.
        displayManager.registerDisplayListener(displayListener, null)
        // 录制按钮
        binding.btnRecordVideo.setOnAvoidMultipleClickListener {
            // The same toggle starts or stops recording, depending on isRecording.
            recordVideo()
        }

        binding.btnBack.setOnAvoidMultipleClickListener {
            onBackPressed()
        }
    }

    companion object {
        private const val TAG = "VideoFragment"
        /**
         * Reference ratios used by aspectRatio to snap a size to the nearer CameraX aspect ratio.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        const val KEY_GRID = "sPrefGridVideo"//网格
    }
}
