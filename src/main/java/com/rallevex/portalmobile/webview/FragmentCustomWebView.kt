/*
 * Hosts a web page in a WebView and registers a JSON-driven JavaScript bridge named "PortalApp"
 * that lets the page control navigation, orientation, toasts and nav-bar icons, save images, run
 * face checks, read location and capture or pick photos and videos. Most bridge methods post their
 * work to the WebView so it runs on the main thread, request runtime permissions first, and answer
 * the page through callJsMethodV2 with the callback name found inside the "params" string.
 * Captured media flows from a camera callback into prepareUploadFile, which checks existence, size
 * and result code, then into uploadFile, which picks one of two upload paths and finally calls
 * callbackToH5Success. The compression and limit fields are refreshed from remote configuration at
 * each capture and read back later by the capture callbacks.
 */
package com.rallevex.portalmobile.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.velvafen.camera.CameraManager
import com.velvafen.camera.callback.CameraCallback
import com.velvafen.camera.config.AlbumConfig
import com.velvafen.camera.config.CameraConfig
import com.velvafen.camera.config.PhotoConfig
import com.velvafen.camera.config.VideoConfig
import com.velvafen.camera.enumerate.SizeLevel
import com.velvafen.camera.pojo.CameraResult
import com.velvafen.camera.ui.AlbumResourceType
import com.velvafen.config.ConfigManager
import com.velvafen.mobile.android.module.uploadlibrary.UploadFileUtils
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.entity.CameraH5CallBack
import com.rallevex.portalmobile.entity.LocationH5CallBack
import com.rallevex.portalmobile.entity.SaveImgCallback
import com.rallevex.portalmobile.face.ActivityJdAuth
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.CompanyListActivity
import app.common.android.util.ActivityStarter
import app.common.android.util.BitmapSaver
import app.common.android.util.BitmapUtils
import app.common.android.util.FileHelper
import app.common.android.util.TaskRunner
import lib.json.parse.core.GsonUtils
import app.soul.permission.core.PermissionManager
import app.soul.permission.core.callback.PermissionCallback
import app.soul.permission.core.bean.PermissionResult as PermissionItem
import app.soul.permission.core.PermissionUtils
import app.bootstrap.AnalyticsTracker
import app.bootstrap.AppConfig
import app.bootstrap.ToastHelper
import app.portal.di.AppComponent
import app.push.alert.PullAlertDialogHelper
import app.logging2.MonitorReporter
import app.logging2.TrackConfig
import app.portal.base.util.location.LocationListener
import app.portal.base.util.location.LocationObserver
import app.portal.base.util.location.LocationSupport
import app.portal.base.widget.loading.LoadingDialogHelper
import app.locate.provider.LocationHub
import upload.UploadManager
import app.upload.engine.ProgressUploadCallback
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.util.HashMap

/**
 * Fragment that wires the bridge into the base WebView fragment and owns the capture, upload and
 * callback flow; create it through newInstance so the bundle becomes its arguments.
 */
class FragmentCustomWebView : BaseWebViewFragment() {
    /**
     * Request JSON of the last checkFace call, kept so the face result arriving in
     * onActivityResult can be answered on the right callback; it stays unset until checkFace has
     * received a non-null parameter.
     */
    lateinit var faceJsonObj: JSONObject

    override fun contentView() = R.layout.activity_webview

    override fun initFragmentComponent(appComponent: AppComponent?) {}

    override fun initContentView() {
        super.initContentView()
    }

    /**
     * Builds the view through the base class, then configures the WebView and registers the bridge
     * before any page script can call it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Without a WebView there is nothing to host, so the fragment finishes itself and returns
        // the inflated view untouched.
        val webView = this.webView ?: run {
            finish()
            return view
        }

        // Page scripts reach every public method of JavaScriptInterfaceV2 under the global name
        // PortalApp.
        webView.addJavascriptInterface(jsInterfaceV2, "PortalApp")

        // Password saving is turned off only up to API 18 (JELLY_BEAN_MR2), the range where the
        // setting still has an effect.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.settings.savePassword = false
        }
        // Lets media autoplay without a tap, and makes the page honour its viewport tag while
        // starting zoomed out to fit the screen width.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true

        return view
    }

    /**
     * Progress hooks called by the base class: the bar is shown on start, follows the 0 to 100
     * progress and is hidden on finish; each lookup is skipped when the view is already gone.
     */
    override fun doOnLoadStart() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    override fun doOnLoading(newProgress: Int) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = newProgress
    }

    override fun doOnLoadFinished() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    private val retryClick = View.OnClickListener { v -> webView?.reload() }

    /**
     * Returns true when the WebView history consumed the back press, so the host only handles back
     * itself when this returns false.
     */
    fun onBackPressed(): Boolean {
        val webView = this.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /**
     * Pending uploads are cancelled before the WebView is torn down, so their callbacks no longer
     * target a dead page.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        UploadManager.cancelAllUploads()
        webView?.also { webView ->
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Completes the face flow started by checkFace: 0x00C8 is the same request code 0xC8 (decimal
     * 200) used there; nothing is sent to the page when the result is not RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0x00C8) {
            val param : MutableMap<String, String> = HashMap()
            param["code"] = "ok"
            param["message"] = "识别成功"
            // The callback name is read from the saved checkFace request, so this line relies on
            // faceJsonObj having been assigned first.
            callJsMethodV2(getCallBackMethod(faceJsonObj), param)
        }
    }

    private val jsInterfaceV2 = JavaScriptInterfaceV2()

    /**
     * Bridge exposed to page script; each method takes the request as a JSONObject whose "params"
     * member is parsed again by toJsonObj to read arguments such as callbackName.
     */
    inner class JavaScriptInterfaceV2 : JsonJavaScriptInterface() {

        /**
         * 网页后退
         */
        fun goBack(): Boolean {
            // Same history check as the fragment's onBackPressed, but reachable from script;
            // returns whether a step back was taken.
            val webView = this@FragmentCustomWebView.webView
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
                return true
            }
            return false
        }

        // 加载网页
        fun loadUrl(url: String?) {
            // The URL must be non-null here; it is loaded into the same WebView, replacing the
            // current page.
            webView?.loadUrl(url!!)
        }

        // jsonParam is not read; the orientation change is posted so it runs on the main thread
        // against the hosting activity.
        fun setLandscape(jsonParam: JSONObject?) {
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                activity?.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE// 横屏
            }
        }

        fun setPortrait(jsonParam: JSONObject?) {
            val webView = this@FragmentCustomWebView.webView
            webView?.post {   activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 竖屏
            }
        }

        // Example: {"params":"{\"msg\":\"Saved\"}"} shows "Saved"; a missing or empty msg, or
        // unparsable params, shows nothing.
        fun toast(jsonParam: JSONObject?) {
            val msg = jsonParam?.optString("params")?.let { toJsonObj(it)?.opt("msg")?.toString() }
            if (!msg.isNullOrEmpty()) {
                ToastHelper.showDarkToast(msg)
            }
        }

        fun canGoBack(): Boolean {
            return webView?.canGoBack() ?: false
        }

        // Decodes a Base64 image from params.imageData on the UI thread and hands the bytes plus
        // the callback name to saveImage.
        fun saveImageToPhotoAlbum(jsonParam: JSONObject?) {
            runOnUiThread {
                // Any missing step (params, parsing, imageData) falls back to an empty string,
                // which decodes to an empty byte array.
                val imageData = jsonParam?.optString("params")?.let { toJsonObj(it) }?.optString("imageData", "") ?: ""
                // 将图片二进制数据进行解码
                val byteArray: ByteArray = Base64.decode(imageData, Base64.DEFAULT)
                saveImage(byteArray, getCallBackMethod(jsonParam))
            }
        }

        fun saveImageToLocal(jsonParam: JSONObject) {
            runOnUiThread{
                val imageData = jsonParam?.optString("imageData", "") ?: ""
                // 将图片二进制数据进行解码
                val byteArray: ByteArray = Base64.decode(imageData, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            }
        }

        // Writes the decoded bitmap as JPEG on a background task and reports success to the page;
        // when the bytes do not decode to a bitmap no task starts and the page gets no answer.
        private fun saveImage(byte: ByteArray?, callbackName:String?) {
            byte?.let { bytes ->
                BitmapUtils.decode(bytes)?.let { bitmap ->
                    TaskRunner.execute(object : TaskRunner.Task<File>() {
                        override fun doInBackground(): File? {
                            // Saving happens off the main thread; a null File from the saver is
                            // reported to the page as success = false.
                            return BitmapSaver.save(bitmap, Bitmap.CompressFormat.JPEG)
                        }

                        override fun onSuccess(result: File?) {
                            // The page gets a SaveImgCallback only when it supplied a callback
                            // name.
                            if (TextUtils.isEmpty(callbackName)) {
                                return
                            }
                            callJsMethodV2(callbackName, SaveImgCallback().also {
                                it.success = result != null
                            })
                        }
                    })
                }
            }
        }

        // 人脸识别
        fun checkFace(jsonParam: JSONObject?) {
            // Stores the request before launching, because onActivityResult needs it later to find
            // the callback name.
            jsonParam?.let {
                faceJsonObj = it
            }
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                // Starts the face-check activity for a result with request code 0xC8, which
                // onActivityResult matches as 0x00C8.
                activity?.startActivityForResult(
                    Intent(
                        activity,
                        ActivityJdAuth::class.java
                    ), 0xC8
                )
            }

        }

        // Requests camera, storage and audio permissions and, when all are granted, sends the raw
        // string fragment "allPermissionPass":"OK" to the page callback.
        fun checkPermissionLocation(jsonParam: JSONObject?) {
            Log.e("checkPermissionLocation", jsonParam.toString())
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                PermissionManager.getInstance().request(
                    PermissionUtils.buildPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    object : PermissionCallback {
                        override fun onAllPermissionOk(items: Array<PermissionItem>?) {//全部权限通过的回调
                            // The payload is passed to callJsMethodV2 as a pre-built string rather
                            // than an object.
                            callJsMethodV2(getCallBackMethod(jsonParam), "\"allPermissionPass\":\"OK\"")
                        }

                        override fun onPermissionDenied(deniedArray: Array<PermissionItem?>?) {
                            // Only the first denied permission is inspected; the explanatory tip
                            // appears only while the user can still be asked again, and the page
                            // gets no callback on denial.
                            deniedArray?.get(0)?.also {
                                if (!it.isNeverAskAgain) {
                                    activity?.let {
                                        LocationSupport.showPermissionTip(it,"请允许洪流使用你的\n读写手机存储、相机、录音权限")
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        // 拍照
        fun takePhoto(jsonParam: JSONObject?) {
            // Photo capture: after camera, storage and audio are granted, reads the compression
            // settings, opens the back camera at 480 level and forwards the result to
            // prepareUploadFile as type "image".
            Log.d("FragmentCustomWebView", "takePhoto jsonParam=$jsonParam")
            Log.e("-----", "takePhoto")
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                PermissionManager.getInstance().request(
                    PermissionUtils.buildPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    object : PermissionCallback {
                        override fun onAllPermissionOk(items: Array<PermissionItem?>?) {//全部权限通过的回调
                            lifecycleScope.launch {
                                // The settings are stored in fragment fields as strings; "1"
                                // enables compression or upload-after-failed-compression, any
                                // other value disables it.
                                photoCompress = AppConfig.getMeetingConfig().a_p_photo_compress.toString() // 是否压缩
                                photoCompressFailUpload = AppConfig.getMeetingConfig().a_p_photo_compress_fail_upload.toString()
                                val photoConfig = PhotoConfig.Builder()
                                    .size(SizeLevel.Size480)
                                    .lensFacing(CameraConfig.BACK)
                                    .isCompression(photoCompress == "1")
                                    .compressionFailUpload(photoCompressFailUpload == "1")
                                    .build()
                                activity?.let {
                                    CameraManager.instance.takePhoto(
                                        it,
                                        object : CameraCallback {
                                            override fun onCameraResult(result: CameraResult) {
                                                // sceneId is read with optJSONObject, so params must
                                                // arrive as a JSON object here; otherwise, or when
                                                // the key is absent, it is -1, which routes the
                                                // upload to the legacy path.
                                                prepareUploadFile(
                                                    jsonParam?.optJSONObject("params")
                                                        ?.optInt("sceneId", -1) ?: -1, result,
                                                    "image",
                                                    photoCompressFailUpload == "1",
                                                    jsonParam
                                                )
                                            }
                                        },
                                        photoConfig
                                    )
                                }
                            }
                        }

                        override fun onPermissionDenied(deniedArray: Array<PermissionItem?>?) {
                            deniedArray?.get(0)?.also {
                                if (!it.isNeverAskAgain) {
                                    activity?.let {
                                        LocationSupport.showPermissionTip(it,"请允许洪流使用你的\n读写手机存储、相机权限")
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        // 选择相册
        fun takePhotoLibrary(jsonParam: JSONObject?) {
            // Album picking: only storage permission is requested, then the album configuration
            // decides compression and video limits before the picker opens.
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                PermissionManager.getInstance().request(
                    PermissionUtils.buildPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ),
                    object : PermissionCallback {
                        override fun onAllPermissionOk(items: Array<PermissionItem?>?) {//全部权限通过的回调

                            lifecycleScope.launch {
                                val config = AppConfig.getAlbumConfig()

                                // Each null album setting falls back to a default: compression on,
                                // upload after failed compression on, 30 MB video limit, 300000
                                // duration.
                                val compress: Boolean = config.needCompression ?: true // 是否压缩
                                val failUpload: Boolean =
                                    config.isCompressionFailUpload ?: true // 压缩失败是否上传
                                val videoSize: Double = config.maxVideoSize ?: 30.0 // 最大视频大小 单位M
                                val duration: Int = config.maxDuration ?: 300000 // 最大时长
                                val albumConfig = AlbumConfig.Builder()
                                    .photoSize(SizeLevel.Size480)//压缩率480p
                                    .videoSize(SizeLevel.Size480)//压缩率480p
                                    .compressionFailUpload(failUpload) // 压缩失败是否上传
                                    .needCompression(compress)  //是否压缩
                                    .videoMaxDataSize(videoSize)//视频最大大小, 单位：MB
                                    .videoMaxDuration(duration)//视频最大时长
                                    .build()
                                // libraryPhotoType 1 restricts the picker to photos, 2 to videos,
                                // and any other value or a missing one allows both.
                                val type = when(jsonParam?.optJSONObject("params")?.optInt("libraryPhotoType", 0) ?: 0) {
                                    1 -> AlbumResourceType.PHOTO_ONLY
                                    2 -> AlbumResourceType.VIDEO_ONLY
                                    else -> AlbumResourceType.ALL // 图片和视频可选
                                }
                                activity?.let {
                                    CameraManager.instance.pickPhotoFromAlbum(
                                        it, type,
                                        object : CameraCallback {
                                            override fun onCameraResult(result: CameraResult) {
                                                // The upload type is "video" only when the picked
                                                // result reports mediaType "video"; everything else
                                                // is uploaded as "image".
                                                prepareUploadFile(
                                                    jsonParam?.optJSONObject("params")
                                                        ?.optInt("sceneId", -1) ?: -1, result,
                                                    if(result.mediaType=="video") "video" else "image",
                                                    failUpload,
                                                    jsonParam
                                                )
                                            }
                                        },
                                        albumConfig
                                    )
                                }
                            }
                        }

                        override fun onPermissionDenied(deniedArray: Array<PermissionItem?>?) {
                            deniedArray?.get(0)?.also {
                                if (!it.isNeverAskAgain) {
                                    activity?.let {
                                        LocationSupport.showPermissionTip(it,"请允许洪流使用你的\n读写手机存储、相机权限")
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        // 拍视频
        fun takeVideo(jsonParam: JSONObject?) {
            // Video capture: after camera, storage and audio are granted, builds a VideoConfig
            // from meeting configuration and forwards the recording to prepareUploadFile as type
            // "video".
            Log.d("FragmentCustomWebView", "takePhoto jsonParam=$jsonParam")
            Log.e("-----", "takeVideo" + Thread.currentThread().name)
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                Log.e("--webView---", "takeVideo" + Thread.currentThread().name)
                PermissionManager.getInstance().request(
                    PermissionUtils.buildPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ),
                    object : PermissionCallback {
                        override fun onAllPermissionOk(items: Array<PermissionItem?>?) {//全部权限通过的回调

                            // Unlike takePhoto, these reads run directly in the permission
                            // callback rather than inside a coroutine.
                            videoCompress = AppConfig.getMeetingConfig().a_p_video_compress.toString()  // 是否压缩
                            videoCompressFailUpload = AppConfig.getMeetingConfig().a_p_video_compress_fail_upload.toString()
                            maxVideoTime = AppConfig.getMeetingConfig().a_p_max_video_time.toString()  // 最大拍摄时长
                            checkDiskSize = AppConfig.getMeetingConfig().a_p_check_disk_size.toString()
                            // Non-numeric configuration falls back to the companion defaults: for
                            // example "abc" gives MAX_VIDEO_TIME 600 and CHECK_DISK_SIZE 1024,
                            // while "300" gives 300.
                            val maxVideoTimeNum: Int = maxVideoTime.toIntOrNull() ?: MAX_VIDEO_TIME  // 默认值最长10分钟
                            val checkSize: Int = checkDiskSize.toIntOrNull() ?: CHECK_DISK_SIZE // 剩余空间，默认1G
                            // Recordings shorter than 4 units are bounded below by minDuration;
                            // the maximum and the free-space floor come from the values parsed
                            // above.
                            val videoConfig = VideoConfig.Builder()
                                .isCompression(videoCompress == "1")
                                .minDuration(4)//最小时长
                                .maxDuration(maxVideoTimeNum)
                                .compressionFailUpload(videoCompressFailUpload == "1") // 压缩失败是否上传
                                .size(SizeLevel.Size480)
                                .lensFacing(CameraConfig.BACK)
                                .minAvailable(checkSize.toLong()) // 磁盘剩余空间不足提示最小限制
                                .build()

                            activity?.let {
                                CameraManager.instance.takeVideo(
                                    it,
                                    object : CameraCallback {
                                        override fun onCameraResult(result: CameraResult) {
                                            prepareUploadFile(
                                                jsonParam?.optJSONObject("params")
                                                    ?.optInt("sceneId", -1) ?: -1, result,
                                                "video",
                                                videoCompressFailUpload == "1",
                                                jsonParam
                                            )
                                        }
                                    },
                                    videoConfig
                                )
                            }
                        }

                        override fun onPermissionDenied(deniedArray: Array<PermissionItem?>?) {
                            deniedArray?.get(0)?.also {
                                if (!it.isNeverAskAgain) {
                                    activity?.let {
                                        LocationSupport.showPermissionTip(it,"请允许洪流使用你的\n读写手机存储、" +
                                                "相机、录音权限")
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        // Parameters are ignored; the call only records an unread-message analytics event.
        fun unreadMsgChange(params: JSONObject?) {
            AnalyticsTracker.trackUnreadMsg()
        }

        // 获取h5 api 请求头
        fun getApiHeaders(jsonParam: JSONObject?) {
            // Sends the portal request headers back to the page so its own API calls can carry
            // them.
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                callJsMethodV2(getCallBackMethod(jsonParam),  PortalHeader.headerMap())
            }
        }

        // 获取定位
        fun getLocation(jsonParam: JSONObject?) {
            // Requests fine location, subscribes once to the location hub and answers the page
            // with a LocationH5CallBack on either outcome.
            Log.e("-----", "getLocation")
            val webView = this@FragmentCustomWebView.webView
            webView?.post {
                PermissionManager.getInstance().request(
                    PermissionUtils.buildPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                    ),
                    object : PermissionCallback {
                        override fun onAllPermissionOk(items: Array<PermissionItem?>?) {//全部权限通过的回调
                            // Both branches swallow exceptions, so a failing callback or report
                            // never propagates out of the location stream.
                            val locationObserver = LocationObserver(object :
                                LocationListener {
                                override fun onLocation(latitude: Double, longitude: Double) {
                                    try {
                                        // 返回个h5一个对象
                                        val locationData = LocationH5CallBack().also {
                                            it.code = "ok"
                                            it.message = ""
                                            it.latitude = latitude
                                            it.longitude = longitude
                                        }
                                        callJsMethodV2(getCallBackMethod(jsonParam), locationData)
                                        // Success and failure are reported to monitoring under
                                        // different codes, each with the JSON of the payload sent
                                        // to the page.
                                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107003, GsonUtils.toJson(locationData))
                                    } catch (e: Exception) {}
                                }

                                override fun onError(message: String?) {
                                    try {
                                        // 返回对象
                                        ToastHelper.showLongToast(message)
                                        // On error the page still gets an answer: code "fail", the
                                        // message or an empty string, and coordinates 0.0, 0.0.
                                        val locationData = LocationH5CallBack().also {
                                            it.code = "fail"
                                            it.message = message.takeIf { !it.isNullOrEmpty() } ?: ""
                                            it.latitude = 0.0
                                            it.longitude = 0.0
                                        }
                                        callJsMethodV2(getCallBackMethod(jsonParam), locationData)
                                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107004, GsonUtils.toJson(locationData))
                                    } catch (e: Exception) {}
                                }
                            })
                            // LocationSupport.getConfig() is asserted non-null; the observer is
                            // subscribed to the stream that configuration produces.
                            LocationHub.getInstance().observe(
                                LocationSupport.getConfig()!!
                            ).subscribe(locationObserver)
                        }

                        override fun onPermissionDenied(deniedArray: Array<PermissionItem?>?) {
                            deniedArray?.get(0)?.also {
                                if (!it.isNeverAskAgain) {
                                    activity?.let {
                                        LocationSupport.showPermissionTip(it,"请允许洪流使用你的\n定位权限")
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }

        fun notificationPop(jsonParam: JSONObject?) {
            // The URL defaults to "0" when params is missing, unparsable or has no url key, and is
            // passed on to the alert helper as is.
            var url = "0"
            jsonParam?.optString("params")?.let {
                url = toJsonObj(it)?.opt("url")?.toString() ?: url
            }
            PullAlertDialogHelper.checkForDialogs(activity, url)
        }

        fun showNavGoHome(jsonParam: JSONObject?) {

            // Missing params, failed parsing or a missing key all resolve to false, which hides
            // the home icon.
            val showGoHome = jsonParam?.optString("params")?.let {
                val param = toJsonObj(it)
                param?.optBoolean("showGoHome")
            } ?: false
            val callbackMethod = getCallBackMethod(jsonParam)
            webView?.post{
                showGoHomeIcon(showGoHome, callbackMethod)
            }
        }

        fun showNavMessage(jsonParam: JSONObject?) {

            // params is parsed twice, once for msgCount (default 0) and once for showMessage
            // (default false).
            val count = jsonParam?.optString("params")?.let {
                val param = toJsonObj(it)
                param?.optInt("msgCount")
            } ?: 0
            val showMessage= jsonParam?.optString("params")?.let {
                val param = toJsonObj(it)
                param?.optBoolean("showMessage")
            } ?: false
            val callbackMethod = getCallBackMethod(jsonParam)
            // Visibility and count are applied together on the main thread, with the callback name
            // used when the icon is tapped.
            webView?.post{
                showMessageIcon(showMessage, callbackMethod)
                showMessageIconCount(count)
            }
        }

        fun showNavFeedback(jsonParam: JSONObject?) {

            val showFeedback= jsonParam?.optString("params")?.let {
                val param = toJsonObj(it)
                param?.optBoolean("showFeedback")
            } ?: false
            val callbackMethod = getCallBackMethod(jsonParam)
            webView?.post{
                showFeedbackIcon(showFeedback, callbackMethod)
            }
        }

        fun toNativePage(jsonParam: JSONObject?) {
            // opt("url") is converted without a null check, so a missing key yields the text
            // "null", which matches no route.
            val url= jsonParam?.optString("params")?.let {
                toJsonObj(it)?.opt("url").toString()
            }

            // Only the exact path "/company/page" opens a native screen; any other URL is ignored.
            if("/company/page" == url){
                ActivityStarter.startActivity(Intent(activity,CompanyListActivity::class.java))
            }

        }
    }

    /**
     * Parses text into a JSONObject; any parse failure is printed and yields null, so callers
     * chain with safe calls.
     */
    fun toJsonObj(jsonString : String?) : JSONObject? {
        try {
            return JSONObject(jsonString)
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * params is a JSON string parsed a second time; example:
     * {"params":"{\"callbackName\":\"onDone\"}"} returns "onDone", and a missing params or
     * callbackName returns null.
     */
    fun getCallBackMethod(jsonParam: JSONObject?) :String? {
        return jsonParam?.optString("params")?.let {
            toJsonObj(it)?.opt("callbackName")?.toString()
        }
    }

    /**
     * Capture settings shared between the bridge methods and their camera callbacks, stored as
     * strings in which "1" means enabled; they are overwritten on every capture.
     */
    var photoCompress = "1"
    private var videoCompress = "1"
    var photoCompressFailUpload = "1"
    var videoCompressFailUpload = "1"

    /**
     * Defaults are replaced at runtime: maxFileUpload at each prepareUploadFile, the other two at
     * each takeVideo.
     */
    private var maxFileUpload: String = "104857600" // 最大上传文件大小
    private var maxVideoTime: String = "600" // 最大拍摄时长
    private var checkDiskSize: String = "1024" // 磁盘剩余空间


    //拍照视频
    fun prepareUploadFile(
        sceneId: Int,
        result: CameraResult,
        type: String,
        comPressUpload: Boolean,
        jsonParam: JSONObject?
    ) {
        // Reads the limit in megabytes from meeting configuration on every call.
        maxFileUpload = AppConfig.getMeetingConfig().a_p_max_file_size.toString() // 获取上传文件大小
        val maxUploadSize = maxFileUpload.toIntOrNull()
        // Example: "100" gives 100 * 1024 * 1024 = 104857600 bytes, the same as MAX_FILE_LENGTH; a
        // non-numeric value falls back to MAX_FILE_LENGTH directly.
        val fileMaxUpload = if (maxUploadSize == null) MAX_FILE_LENGTH else maxFileUpload.toInt() * 1024 * 1024 // 单位M

        // Only result codes 0 and 6 may be uploaded; any other code, or a missing activity or
        // path, falls through to showError.
        if (result.code == 0 || 6 == result.code) {
            if (result.activity != null && !TextUtils.isEmpty(result.path)) {
                // A vanished file stops the flow with a toast and a monitor report before any size
                // check.
                if (!FileHelper.exists(result.path)) {
                    ToastHelper.showDarkToast("上传文件已丢失，请重新拍摄后再试")
                    MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107010, "文件不存在！")
                    return
                }
                // The comparison is <=, so a file exactly at the limit is rejected as too large,
                // with a message that depends on the type.
                if (fileMaxUpload <= FileHelper.getFileSize(result.path)) {
                    MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107010, "文件过大！" + FileHelper.getFileSize(result.path))
                    if ("video" == type ) {
                        ToastHelper.showDarkToast("上传拍摄视频文件过大，请缩短拍摄时间后再试")
                    } else {
                        ToastHelper.showDarkToast("上传拍摄图片过大，请重新拍摄后再试")
                    }
                    return
                }
                // Code 6 goes on to upload only when the caller allows uploading after failed
                // compression; otherwise its message is shown.
                if (6 == result.code && !comPressUpload) {
                    // 结果码为6且不允许此时上传
                    showError(result )
                    return
                }
                // Returns right after starting the upload so the trailing showError is reached
                // only on the failure paths.
                uploadFile(sceneId, result.path,  type, result.activity, jsonParam)
                return
            }
        }
        showError(result )
    }

    /**
     * Turns a camera result into a toast: known capture failures get a retry wording, and a result
     * whose message is "页面返回" shows nothing.
     */
    private fun showError(result: CameraResult?) {
        // 获取错误信息并进行处理
        val msg = result?.msg
        // The generic text is used when the result or its message is null or empty; only a real
        // message is reported to monitoring.
        var message = "获取文件异常"
        if (!msg.isNullOrEmpty()) {
            message = msg.toString()
            MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107010, message)
        }


        // Matching is by substring, so any message containing either phrase is replaced by the
        // fixed retry text.
        if (message.contains("照片拍摄失败")) {
            message = "拍摄照片失败，请重新拍摄"
        }
        if (message.contains("视频拍摄失败")) {
            message = "拍摄视频失败，请重新拍摄"
        }
        if ("页面返回" != message) {
            ToastHelper.showDarkToast(message)
        }
    }

    // 压缩完成上传文件
    private fun uploadFile(
        sceneId: Int, path: String?, type: String, activity: Activity?, jsonParam: JSONObject?
    ) {
        // 新上传
        if (sceneId > 0 && ConfigManager.instance.getConfigByDb("a_p_new_upload_sdk_open",
                "1") == "1") {
            // New upload path, taken only for a positive sceneId with the remote switch at its
            // default "1"; a progress dialog is shown first and kept to update and dismiss later.
            var uploadProgressDialog = LoadingDialogHelper.showLoading(true)
            UploadManager.uploadFile(sceneId, path,
                false, false,
                null, object : ProgressUploadCallback {
                    override fun onProgress(curProgress: Int) {
                        // Progress callbacks may arrive off the main thread, so dialog updates are
                        // posted to the UI thread.
                        TaskRunner.runOnUiThread {
                            LoadingDialogHelper.setProgress(uploadProgressDialog,
                                true,
                                curProgress)
                        }
                    }

                    // On failure the dialog is closed and the error reported, but the page
                    // receives no callback.
                    override fun onUploadFail(errorCode: String, errorMsg: String?) {
                        LoadingDialogHelper.dismissLoading(uploadProgressDialog, true)
                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107009, errorMsg)
                    }

                    override fun onUploadSuccess(fileDownLoadUrl: String) {
                        LoadingDialogHelper.dismissLoading(uploadProgressDialog, true)
                        ToastHelper.showDarkToast("上传成功")
                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107014, "上传成功")
                        // The page gets the file extension as type, the returned URL, the local
                        // file size and fromQiNiu false.
                        callbackToH5Success(
                            path?.let { getPathFileType(it) },
                            fileDownLoadUrl,
                            FileHelper.getFileSize(path),
                            false,
                            type,
                            jsonParam
                        )
                        // The capture or picker activity from the result is closed only after a
                        // successful upload.
                        activity?.finish()
                    }
                })
        } else {
            // A non-positive sceneId (for example the -1 default) is reported before falling back
            // to the legacy uploader.
            if (sceneId <= 0) {
                MonitorReporter.reportMonitor(TrackConfig.trackKey,
                    1107016,
                    "")
            }
            // Legacy path: the upload is signed with the portal headers, and on failure only a
            // monitor report is made.
            UploadFileUtils.getInstance()
                .getSignV2AndUpload(
                    PortalHeader.headerMap(),
                    path, activity, true,
                    object : UploadFileUtils.UploadCallback {
                        override fun Success(
                            videoUrl: String?,
                            bucket: String?,
                            totalSize: Long,
                            fromQiNiu: Boolean
                        ) {
                            // In this path the bucket returned by the uploader, not the file
                            // extension, is sent as type.
                            showUploadSuccess(videoUrl, bucket, totalSize, fromQiNiu)
                        }

                        override fun Fail(msg: String?) {
                            MonitorReporter.reportMonitor(TrackConfig.trackKey,
                                1107009,
                                msg)
                        }

                        private fun showUploadSuccess(
                            videoUrl: String?,
                            bucket: String?,
                            totalSize: Long,
                            fromQiNiu: Boolean
                        ) {
                            ToastHelper.showDarkToast("上传成功")
                            MonitorReporter.reportMonitor(TrackConfig.trackKey,
                                1107014,
                                "上传成功")
                            callbackToH5Success(
                                bucket,
                                videoUrl,
                                totalSize,
                                fromQiNiu,
                                type,
                                jsonParam
                            )

                        }
                    })
        }
    }

    /**
     * Returns the text after the last dot of the path; example: "/sdcard/DCIM/a.b.jpg" gives
     * "jpg", a path without a dot gives everything after the first slash, and an empty path throws
     * inside and returns "".
     */
    fun getPathFileType(path: String): String {
        try {
            // Cutting at the first slash only drops the leading part; the extension still comes
            // from the final split.
            val substring: String = path.substring(path.indexOf("/") + 1)
            val splits =
                substring.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // dropLastWhile removes trailing empty parts, so "a." yields "a"; when nothing remains
            // the index is -1 and the exception is caught below.
            return splits[splits.size - 1]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Builds the success payload for the page; code is always "ok" and message empty.
     */
    fun callbackToH5Success(
        type: String?,
        url: String?,
        size: Long?,
        fromQiNiu: Boolean,
        mediaType: String?,
        param: JSONObject?
    ) {
        val callBack = CameraH5CallBack()
        callBack.type = type
        callBack.url = url
        callBack.size = size
        callBack.isFromQiNiu = fromQiNiu
        callBack.code = "ok"
        callBack.message = ""
        callBack.mediaType = mediaType
        // Nothing is sent when the original request is null, since the callback name can only be
        // read from it.
        param?.let {
            callJsMethodV2(getCallBackMethod(it), callBack)
        }
    }

    companion object {

        private const val TAG = "CustomWebViewFragment"
        /**
         * Fallback limits: 600 for video time and 1024 for the disk-space floor, as strings in
         * configuration are parsed.
         */
        const val MAX_VIDEO_TIME = 600
        const val CHECK_DISK_SIZE = 1024
        /**
         * 104857600 bytes = 100 * 1024 * 1024, the default upload limit.
         */
        const val MAX_FILE_LENGTH = 104857600
        //拍照、选择照片
        const val TAKE_PHOTO = "image"
        const val TAKE_VIDEO = "video"
        const val OPEN = "1"

        /**
         * Creates the fragment with the given bundle as its arguments; a null bundle leaves it
         * without arguments.
         */
        @JvmStatic
        fun newInstance(extra: Bundle?) = FragmentCustomWebView().also {
            it.arguments = extra
        }

    }
}
