/*
 * Runs a CameraX photo screen: after the base fragment reports permission granted, it waits for
 * the preview view to post, records its display id, obtains the process camera provider and binds
 * preview, capture and analysis use cases to the chosen lens. Lens, flash mode and sizes come from
 * the PhotoConfig read in onViewCreated and from a saved flash preference. Switching lens rebinds
 * every use case, while switching flash only updates the live ImageCapture. A display listener
 * pushes rotation changes into capture and analysis. Saved photos go to openPreview and, when
 * configured, are also copied into the album; failures are reported through callbackFinsh with
 * result codes.
 */
package com.velvafen.camera.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.velvafen.camera.CameraManager
import com.velvafen.camera.R
import com.velvafen.camera.analyzer.fitSystemWindows
import com.velvafen.camera.analyzer.mainExecutor
import com.velvafen.camera.analyzer.onWindowInsets
import com.velvafen.camera.analyzer.saveToAlbum
import com.velvafen.camera.analyzer.setBottomMargin
import com.velvafen.camera.analyzer.setEndMargin
import com.velvafen.camera.analyzer.setOnAvoidMultipleClickListener
import com.velvafen.camera.analyzer.setTopMargin
import com.velvafen.camera.analyzer.toggleButton
import com.velvafen.camera.config.CameraConfig
import com.velvafen.camera.config.PhotoConfig
import com.velvafen.camera.databinding.CmFragmentPhotoBinding
import com.velvafen.camera.enumerate.ResultCode
import com.velvafen.camera.manager.SharedPrefsManager
import com.velvafen.camera.pojo.been.Media
import com.velvafen.camera.utils.DevLog
import com.velvafen.camera.utils.ScreenMetricsCompat
import java.io.File
import java.io.FileInputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**  拍照页面 */
class PhotoFragment : BaseFragment<CmFragmentPhotoBinding>(R.layout.cm_fragment_photo) {


    /**
     * Read from CameraManager in onViewCreated; while null, sizes fall back to defaults, the front
     * lens is used and album saving is skipped.
     */
    internal var photoConfig:PhotoConfig? = null

    // 获取系统显示管理器
    private val displayManager by lazy {
        // Lazy, so requireContext is only called once the fragment is attached; used to register
        // and unregister displayListener.
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Set from the preview view's display after permission is granted, or -1 when that display is
     * null; onDisplayChanged only reacts to events for this id.
     */
    private var displayId: Int = -1
    /**
     * onViewCreated overrides this from the config and toggleCamera flips it; takePicture mirrors
     * the saved image only when it is the front selector.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * These use cases are rebuilt on every bindCameraUseCases call and are null before the first
     * bind, so takePicture and rotation updates do nothing until then.
     */
    private var preview: Preview? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    /**
     * Filled in the future listener of startCamera; bindCameraUseCases throws while it is null,
     * which is why toggleCamera checks it first.
     */
    private var cameraProvider: ProcessCameraProvider? = null



    // 获取SharedPrefs管理器
    private val prefs by lazy {
        // Stores the flash mode under KEY_FLASH so the choice is restored the next time the view
        // is created.
        SharedPrefsManager.newInstance(requireContext())
    }

    // 定义一个观察变量，用于管理闪光灯模式
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        val flashIcon = if (newValue == ImageCapture.FLASH_MODE_ON) R.drawable.cm_flash_on else R.drawable.cm_flash_off
        // Runs on every assignment, including the restore in onViewCreated; any mode other than
        // FLASH_MODE_ON, such as auto, shows the off icon.
        binding.btnFlash.setImageResource(flashIcon)
    }


    // 使用viewBinding来获取CmFragmentPhotoBinding类的实例
    private val viewBinding: CmFragmentPhotoBinding by lazy { CmFragmentPhotoBinding.inflate(layoutInflater) }
    /**
     *  重写getBinding()方法，返回viewBinding
     *
     *  @return 返回viewBinding
     */
    override val binding: CmFragmentPhotoBinding get() = viewBinding


    /**
     * 计算纵横比
     * @param width 宽度
     * @param height 高度
     * @return 返回纵横比，其中4:3返回RATIO_4_3，16:9返回RATIO_16_9
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // 计算纵横比
        val ratio = max(width, height).toDouble() / min(width, height)
        // Picks the standard ratio closest to long side over short side, so orientation does not
        // matter; e.g. 1080x1920 gives 1.778, which is 0.444 from 4:3 and 0 from 16:9, so 16:9.
        // Ties go to 4:3.
        return if(abs(ratio - RATIO_4_3_VALUE) <= abs(ratio - RATIO_16_9_VALUE)){
            AspectRatio.RATIO_4_3
        }else{
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * 绑定相机用例
     *
     * 该方法会根据屏幕指标和配置的尺寸来配置相机用例，包括Preview、ImageCapture和ImageAnalysis三个用例
     * 其中，Preview用于预览相机画面，ImageCapture用于拍照，ImageAnalysis用于图像分析
     * 配置完成后，将会解除现有的相机绑定，并将新的用例绑定到指定的生命周期、相机选择器和相机视图上
     * 最后，该方法会将相机对象保存到camera变量中，并观察相机状态
     */
    private fun bindCameraUseCases() {

        // 获取当前屏幕指标
        val metrics = CameraManager.instance.mContext?.let { ScreenMetricsCompat.getScreenSize(it) } ?: Size(1080, 1920)

        // 根据配置确定预览大小
        val defaultRes = Size(480, 720)
        // A null config or size gives 480x720; a configured size with either side 0 means use the
        // screen size, which itself falls back to 1080x1920 when CameraManager has no context.
        val previewRes = photoConfig?.size?.size() ?: defaultRes
        // 如果配置的尺寸为0，则使用当前屏幕指标
        val previewWidth = if (previewRes.width == 0 || previewRes.height == 0) {
            DevLog.d("PhotoFragment", "-----------Screen metrics: ${metrics.width} x ${metrics.height}")
            metrics.width
        } else {
            previewRes.width
        }
        // Uses the same zero test as the width, so both sides always come from one source and
        // screen and configured values are never mixed.
        val previewHeight = if (previewRes.width == 0 || previewRes.height == 0) {
            metrics.height
        } else {
            previewRes.height
        }
        // 计算屏幕纵横比
        val screenAspectRatio = aspectRatio(previewWidth, previewHeight)
        // 确定图像的拍摄尺寸
        val imageRes = if (previewRes.width == 0 || previewRes.height == 0) Size(metrics.width, metrics.height) else previewRes


        DevLog.d("PhotoFragment", "Preview aspect ratio: $screenAspectRatio")
        // 获取屏幕的旋转角度
        val rotation = binding.photoPreView.display.rotation
        // 检查相机提供者是否可用
        val cameraProvider =
            cameraProvider ?: throw IllegalStateException("相机初始化失败")
        // 确定预览尺寸
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            // 设置目标旋转角度
            .setTargetRotation(rotation)
            .build()
        // 确定图像拍摄尺寸
        imageCapture = ImageCapture.Builder()
            // 设置拍摄模式为最小化延迟
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // 初使化闪光灯模式
            .setFlashMode(flashMode)
            // 设置目标旋转角度
            .setTargetRotation(rotation)
            .setTargetResolution(imageRes)
            .build()
        // 确定图像分析尺寸
        imageAnalyzer = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            // 设置非阻塞模式
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            // 设置目标旋转角度
            .setTargetRotation(rotation)
            .build()
        // 解除之前绑定的用例，然后将新的用例绑定到生命周期上
        cameraProvider.unbindAll()

        // unbindAll has already run, so a failed bind leaves no use cases active; the error is
        // reported with Code4 instead of being rethrown.
        try {
                // 绑定生命周期、相机选择器、预览和拍摄用例
            camera = cameraProvider.bindToLifecycle(
                this, lensFacing, preview, imageCapture,imageAnalyzer)
            // Preview and analysis only get the aspect ratio, while ImageCapture also gets the
            // explicit target resolution computed above.
            preview?.setSurfaceProvider(binding.photoPreView.surfaceProvider)
                // 观察相机状态
            camera?.cameraInfo?.let { observeCameraState(it) }
        } catch (exc: Exception) {
            // Uses the same result code and flags as camera state errors in observeCameraState.
            callbackFinsh(ResultCode.Code4.code(), "拍照初始化失败$exc", "", false, true, "")
            DevLog.e(TAG, "绑定失败$exc")
        }
    }

    /**
     * 初始化视图方法，用于设置界面布局和事件监听等操作
     */
    private fun initViews() {
        // Applies fitSystemWindows to the host window, then shifts controls by the system bar
        // insets.
        activity?.window?.let { window->
            window.fitSystemWindows()
        }
        // In portrait the shutter button moves up by the bottom bar inset; otherwise it moves in
        // from the end by the right inset.
        binding.btnTakePicture.onWindowInsets{ view, windowInsets ->
            if(this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                view.setBottomMargin(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            }else{
                view.setEndMargin(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right)
            }

        }
        // The flash button is moved down by the top inset in every orientation.
        binding.btnFlash.onWindowInsets{ view, windowInsets ->
            view.setTopMargin(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
    }


    /**
     *  观察相机状态并更新
     *
     * @param[cameraInfo] 相机信息
     */
    private fun observeCameraState(cameraInfo: CameraInfo) {
        // Observed with viewLifecycleOwner so the observer stops with the view; the state types
        // themselves are only logged.
        cameraInfo.cameraState.observe(viewLifecycleOwner) { cameraState ->
            run {
                when (cameraState.type) {
                    CameraState.Type.PENDING_OPEN -> {
                        DevLog.e("CameraInfo", "待打开")
                    }
                    CameraState.Type.OPENING -> {
                        DevLog.e("CameraInfo", "打开中")
                    }
                    CameraState.Type.OPEN -> {
                        DevLog.e("CameraInfo", "已打开")
                    }
                    CameraState.Type.CLOSING -> {
                        DevLog.e("CameraInfo", "关闭中")
                    }
                    CameraState.Type.CLOSED -> {
                        DevLog.e("CameraInfo", "已关闭")
                    }
                }
            }
            // Any state carrying an error, whatever its type, ends the screen with Code4 and the
            // error code in the message.
            cameraState.error?.let {
                callbackFinsh(ResultCode.Code4.code(), "拍照初始化失败${it.code}", "", false, true, "")
                DevLog.e(TAG, "相机错误${it.code}")
            }
        }
    }


    /**
     * 开启相机，并初始化相机
     */
    private fun startCamera() {
        // 获取相机的实例
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor, so bindCameraUseCases can read the view's
        // display rotation; get() returns at once because listeners run after the future
        // completes.
        cameraProviderFuture.addListener({
            // 将相机实例赋值给cameraProvider
            cameraProvider = cameraProviderFuture.get()

            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(requireContext()))
    }


    override fun onBackPressed() {
        // Both the system back action and btnBack end the screen with Code1.
        callbackFinsh(ResultCode.Code1.code(),"页面返回","",false,true,"")
    }
    /**
     * 拍照摄
     */
    private fun takePicture() = lifecycleScope.launch(Dispatchers.Main) {
        // Does nothing until a capture use case has been bound.
        val imageCapture = imageCapture ?: return@launch

        //  设置图片保存路径
        val photoFile =  createFile(outputDirectory,"jpg")
            // 设置图片元数据
        val metadata = ImageCapture.Metadata().apply {
            // 设置镜像拍摄模式 DEFAULT_FRONT_CAMERA
            isReversedHorizontal = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA
        }
        //     创建文件保存选项
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()
        // 拍照并保存图片
        imageCapture.takePicture(outputOptions,
            requireContext().mainExecutor(), object : ImageCapture.OnImageSavedCallback {
                // Capture errors report Code2, with different flags from the setup errors.
                override fun onError(exc: ImageCaptureException) {
                    callbackFinsh(ResultCode.Code2.code(), "照片拍摄失败: ${exc.message}", "", false, false, "")
                }
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // A null saved Uri leads to no preview and no callback.
                    output.savedUri?.let {
                        DevLog.e("save path:", it)
                        // ignoreSize defaults to 100.0 and both compression flags default to false
                        // when the config leaves them unset.
                        openPreview(Media(it, false, ignoreSize = photoConfig?.ignoreSize ?: 100.0, compressionFailUpload = photoConfig?.compressionFailUpload?: false , needCompression=photoConfig?.isCompression?: false))
                        // 拍摄照片时是否保存到系统相册
                        if(photoConfig?.isSaveDCIM == true) {
                            // 协程作用域，使用 IO 调度器来执行图片保存操作
                            lifecycleScope.launch {
                                // The copy runs on the IO dispatcher and reads the saved file
                                // through its Uri path; the album file name uses the current time
                                // in milliseconds.
                                val outFilePath = withContext(Dispatchers.IO) {
                                    // 使用 File 对象打开输入流
                                    FileInputStream(File(it.path!!)).use { inputStream ->
                                        // 保存图片到相册
                                        inputStream.saveToAlbum(requireContext(),"CM-IMG${System.currentTimeMillis()}.jpg", null)?.path
                                    }
                                }
                                // Only a null or empty album path reports Code3; on success
                                // nothing more is sent, since openPreview has already run.
                                if (outFilePath.isNullOrEmpty()) {
                                    callbackFinsh(
                                        ResultCode.Code3.code(),
                                        "拍摄照片保存失败，请检查相册容量或权限后再试",
                                        "",
                                        false, false, ""
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }



    /**
     *   处理闪光灯切换
     */
    private fun toggleFlash(){
        val btnFlash = binding.btnFlash
        // Passes whether flash is currently on; the callback's flag selects the new mode, so
        // leaving auto or off both lead to on.
        toggleButton(btnFlash, flashMode == ImageCapture.FLASH_MODE_ON,360f,R.drawable.cm_flash_off, R.drawable.cm_flash_on) {
            flashMode = if(it) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            // Updating the live use case affects the next capture without rebinding.
            imageCapture?.flashMode = flashMode
            // Persisted so onViewCreated restores it on the next view creation.
            prefs.putInt(KEY_FLASH, flashMode)
        }
    }


    /**
     * Unregisters the listener that onViewCreated registers, so registration follows the view
     * lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 取消注册显示监听器
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a PhotoConfig is accepted; any other config finishes the host activity.
        if(CameraManager.instance.mConfig is PhotoConfig) {
            photoConfig = CameraManager.instance.mConfig as PhotoConfig
        }else{
            activity?.finish()
        }
        // Any lensFacing other than CameraConfig.BACK, including a null config, selects the front
        // camera.
        lensFacing = if(photoConfig?.lensFacing == CameraConfig.BACK)  CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
        // Assigning through the observable sets the flash icon before the buttons are wired.
        flashMode = prefs.getInt(KEY_FLASH, ImageCapture.FLASH_MODE_OFF)
        initViews()
        // 注册一个新的显示监听器，用于监听屏幕旋转的变化
        displayManager.registerDisplayListener(displayListener, null)
        with(binding){
            btnTakePicture.setOnAvoidMultipleClickListener {
                takePicture()
            }
            btnSwitchCamera.setOnAvoidMultipleClickListener {
                toggleCamera()
            }
            btnFlash.setOnAvoidMultipleClickListener {
                toggleFlash()
            }
            btnBack.setOnAvoidMultipleClickListener {
                onBackPressed()
            }
        }
    }


    /** 切换相机处理 */
    @SuppressLint("RestrictedApi")
    fun toggleCamera(){
        // The flag passed is whether the back camera is active, and the callback's flag selects
        // the new lens.
        val btnSwitchCamera = binding.btnSwitchCamera
        toggleButton(
            btnSwitchCamera,
            lensFacing == CameraSelector.DEFAULT_BACK_CAMERA,
            180F,
            R.mipmap.cm_take_photo_change,
            R.mipmap.cm_take_photo_change) {
            lensFacing = if (it) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
            // Without a provider only the selector changes, and the first bind in startCamera then
            // uses it.
            if (cameraProvider != null) bindCameraUseCases()
        }

    }

    /**  设备变化监听器 */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {

        }

        /**  配置发生变化 */
        override fun onDisplayChanged(newDisplayId: Int) {
            // view is null once the view is destroyed, so late display events are ignored.
            view?.let { view ->
                // 获取当前显示器 ID，并检查是否与新显示器匹配
                val currentDisplayId = displayId
                // 如果显示器 ID 匹配，则更新目标旋转角度
                if (newDisplayId == currentDisplayId) {
                    // 获取当前屏幕的旋转角度
                    val rotation = view.display.rotation
                    // 输出调试日志，显示新的旋转角度
                    DevLog.d("PhotoFragment", "Rotation changed: $rotation")
                    // 为 ImageCapture 和 ImageAnalysis 设置目标旋转角度
                    imageCapture?.targetRotation = rotation
                    // Only capture and analysis rotation are updated; the preview keeps the
                    // rotation it was built with.
                    imageAnalyzer?.targetRotation = rotation
                }
            }
        }

        override fun onDisplayRemoved(displayId: Int) {
        }
    }


    override fun onPermissionGranted() {
        super.onPermissionGranted()
        with(binding.photoPreView) {
            // post defers until photoPreView is attached, so its display is available for the id
            // here and for the rotation read in bindCameraUseCases.
            post {
                // 获取当前Display的ID，如果Display是null，则将displayId设置为-1
                displayId = display?.displayId ?: -1
                // 启动相机
                startCamera()
            }
        }
    }





    companion object {
        private const val TAG = "PhotoFragment"
        /**
         * Public key under which the flash mode is stored in prefs.
         */
        const val KEY_FLASH = "sPrefFlashCamera"


        // 写出比例的高度与宽度的比率
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        /**
         * Targets for aspectRatio, both written as long side over short side.
         */
        private const val RATIO_16_9_VALUE = 16.0 / 9.0


    }

}
