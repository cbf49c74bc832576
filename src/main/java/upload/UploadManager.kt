/*
 * Uploads one local file to a storage channel: it checks the input, may compress an image into a
 * cache file, requests sign info for the scene, uploads through the channel that sign info
 * selects, and may retry once on a second channel. All state lives in this singleton and is set by
 * init, which must run before any upload. With an UploadCallback, uploadFile subscribes the chain
 * itself and translates results and errors for it; without one, the caller subscribes to the
 * returned Flowable. Per-task timing is collected through addTimingInfo and sent, with every built
 * error, to the builder's listener.
 */
package upload

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils

import com.velvafen.uploadlib.pojo.ChuBaoBeam
import com.velvafen.uploadlib.pojo.JDBean
import com.velvafen.uploadlib.pojo.QiniuBean
import com.velvafen.uploadlib.pojo.SignInfoV3
import com.velvafen.uploadlib.pojo.UploadResponseBody

import app.upload.engine.ProgressRequestBody
import app.upload.engine.ProgressUploadCallback
import app.upload.engine.RetrofitClient
import app.upload.engine.UploadCallback
import app.upload.engine.UploadEventListener
import app.upload.engine.UploadException
import app.upload.engine.UploadSubscriber

import app.file.FileUtils
import app.file.ImageCompressor
import app.bootstrap.LogUtil2

import upload.api.UploadService
import upload.core.support.UploadScheduler

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject
import org.reactivestreams.Publisher

import retrofit2.Response

/**
 * Holds process-wide upload state; every entry point reads the settings, listener and config that
 * init stores here.
 */
object UploadManager {
    /**
     * Builder passed to init; its source value names the cache directory and is sent as the source
     * query parameter with each signature request.
     */
    var config: UploadRequestBuilder? = null
        private set
    /**
     * Exposed to Java as isDebugEnabled(); within this object only checkFileSize reads it, to
     * decide whether to print a size parse failure.
     */
    @get:JvmName("isDebugEnabled")
    var debugEnabled: Boolean? = false
        private set

    /**
     * Set by init and never cleared here; uploadFile fails with -1 and applySettings returns at
     * once while it is false.
     */
    private var initialized = false
    /**
     * Listener taken from the builder; receives stage events from reportStage and every
     * UploadException made through buildError, reportError or newLimitError. While it is null
     * those reports are dropped.
     */
    private var listener: UploadEventListener? = null
    /**
     * Collects the subscribers made by createObserver so cancelAllUploads can dispose them
     * together; created lazily and set back to null after disposal.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Weak so this singleton does not keep the Context alive; once it is cleared, init skips cache
     * cleanup and uploadFile cannot build a compression target path.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Limits parsed by applySettings; while null, each reader falls back to its own hard-coded
     * default.
     */
    private var settings: UploadLimits? = null

    /**
     * Must run before any upload. initialized is set before applySettings because applySettings
     * returns immediately while it is false. Calling init again replaces config, listener and
     * limits; with a null builder the listener becomes null and settings become an UploadLimits
     * with nothing applied.
     */
    @JvmStatic
    fun init(context: Context, builder: UploadRequestBuilder?, debug: Boolean) {
        LogUtil2.setDebug(debug)
        contextRef = WeakReference(context)
        config = builder
        debugEnabled = debug
        listener = builder?.getUploader()
        initialized = true
        applySettings(builder?.getEndpoint())

        // Empties the cache directory that uploadFile writes compressed copies into, keyed by the
        // same source value, so copies left from an earlier run are removed.
        contextRef?.get()?.let { ctx ->
            val fileKey = builder?.getSource()?.value
            val path = FileUtils.instance.getFileCachePath(ctx, fileKey)
            FileUtils.instance.clearDirectory(path)
        }
    }

    /**
     * Rebuilds the limits from a JSON string and can be called again after init to change them. A
     * null string yields an UploadLimits with nothing set; a malformed one throws before the
     * assignment, so the previous settings stay in place.
     */
    @JvmStatic
    fun applySettings(json: String?) {
        if (!initialized) return
        try {
            val limits = UploadLimits().apply {
                if (json != null) {
                    val jo = JSONObject(json)
                    // Setter names do not match the keys: count holds the image compression
                    // threshold, min size the image limit, max size the audio limit, total size
                    // the video limit and chunk size the limit for any other type, as read back in
                    // uploadFile and checkFileSize. Missing keys take the same defaults those
                    // readers use.
                    setCount(jo.optInt("compressImageSize", 200))
                    setMinSize(jo.optInt("maxLimitSizeForImage", 5 * 1024))
                    setMaxSize(jo.optInt("maxLimitSizeForRadio", 5 * 1024))
                    setTotalSize(jo.optInt("maxLimitSizeForVideo", 50 * 1024))
                    setChunkSize(jo.optInt("maxLimitSizeForOther", 50 * 1024))
                    // Per-scene timeouts, read by getTimeoutSeconds with the scene id as key; when
                    // absent, no upload has a timeout.
                    setJson(jo.optJSONObject("timeoutConfig"))
                    // optString with a null fallback leaves the URL null when the key is absent,
                    // so requestQiniu uses its built-in default.
                    setQiniuUrl(jo.optString("qiniuUploadUrl", null))
                }
            }
            settings = limits
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Disposes every subscriber registered by createObserver since the last cancel, which in
     * uploadFile happens only when a callback is given. The composite is nulled rather than reused
     * because a disposed CompositeDisposable disposes anything added to it later, which would
     * cancel the next upload at once.
     */
    @JvmStatic
    fun cancelAllUploads() {
        if (disposables != null && !disposables!!.isDisposed) {
            disposables?.dispose()
            disposables = null
            LogUtil2.logChunked("UploadLib", "cancelAllFileUpload 已取消上传")
        }
    }

    /**
     * Shorthand for the full overload with the default signature URL, no extra parameters and the
     * file type taken from the path's extension.
     */
    @JvmStatic
    fun uploadFile(sceneId: Int, filePath: String?, ignoreError: Boolean, isCompress: Boolean, timingInfo: HashMap<String, Any>? = null, callback: UploadCallback?): Flowable<UploadResponseBody> {
        return uploadFile(null, null, sceneId, filePath, null, ignoreError, isCompress, timingInfo, callback)
    }

    /**
     * Validates input, compresses large images when asked, then chains the signature request and
     * the channel upload. Failures before the chain (not initialized -1, empty path 110002,
     * unknown type 110003) go to the callback and come back as an error Flowable with no network
     * call. With a callback the chain is subscribed here; with ignoreError, failures reach the
     * callback as success with an empty URL.
     */
    @JvmStatic
    fun uploadFile(signatureUrl: String?, extraParams: HashMap<String, String>?, sceneId: Int, filePath: String?, presetFileType: String?, ignoreError: Boolean, isCompress: Boolean, timingInfo: HashMap<String, Any>?, imageUploadCallback: UploadCallback?): Flowable<UploadResponseBody> {
        // timing is recorded on a copy, the caller's map stays untouched
        val taskTiming = if (null == timingInfo) null else HashMap<String, Any>().apply { putAll(timingInfo) }
        var fileType = presetFileType
        // Takes everything after the last slash; a path with no slash gives the whole path, e.g.
        // a/b/c.png gives c.png.
        val fileName = filePath?.substring(filePath.lastIndexOf("/") + 1)
        // TASK_START is reported before the init and path checks, so a task that fails those
        // checks still produces a start event.
        taskTiming?.let {
            reportStage(UploadEvent.TASK_START, addTimingInfo(it, UploadEvent.TASK_START, fileName))
        }

        if (!initialized) {
            imageUploadCallback?.onUploadFail("-1", "sdk init error")
            return Flowable.error(buildError("-1", "sdk init error", "SceneId=$sceneId"))
        }

        if (TextUtils.isEmpty(filePath)) {
            imageUploadCallback?.onUploadFail("110002", "参数异常，未获取到文件路径")
            return Flowable.error(buildError("110002", "参数异常，未获取到文件路径", "SceneId=$sceneId"))
        }

        // An explicit presetFileType wins; otherwise the extension from the path is used, and an
        // empty result ends the task with 110003.
        if (TextUtils.isEmpty(fileType)) {
            fileType = FileUtils.instance.getFileExtension(filePath ?: "")
        }
        if (TextUtils.isEmpty(fileType)) {
            imageUploadCallback?.onUploadFail("110003", "获取文件类型异常")
            return Flowable.error(buildError("110003", "获取文件类型异常", "SceneId=$sceneId"))
        }

        // getFileSize returns a string; it is parsed only to decide on compression, while the
        // string itself goes on to the size check and the signature request.
        val fileSize = FileUtils.instance.getFileSize(File(filePath ?: ""))
        var fileSizeLong = 0L

        try {
            fileSizeLong = fileSize.toLong()
        } catch (ex: Exception) {
            // an unreadable size counts as 0
        }

        LogUtil2.logChunked("UploadLib", "文件压缩前 filePath=$filePath,fileName=$fileName,fileType=$fileType,fileSize=$fileSize")
        // Created before the chain is built so the same subscriber can receive progress from the
        // request body and the final data; null when there is no callback.
        val observer = createObserver(imageUploadCallback)
        val upload: Flowable<UploadResponseBody>
        // Compression needs both the flag and an image extension, and then only sizes above the
        // count threshold (200 by default) are compressed; e.g. a parsed size of 150 uploads the
        // original.
        if (isCompress && ImageCompressor.instance.isImageExtension(fileType)) {
            if (fileSizeLong > (settings?.getCount() ?: 200)) {
                // Target is cache dir + sceneId + "_" + random UUID + "." + type, so parallel
                // tasks in one scene get separate files; stays empty if the Context has been
                // collected.
                var tempDest = ""
                contextRef?.get()?.let { ctx ->
                    val fileCacheDir = FileUtils.instance.getFileCachePath(ctx, config?.getSource()?.value)
                    tempDest = fileCacheDir + sceneId + "_" + UUID.randomUUID().toString() + "." + fileType
                }
                val targetFile = File(tempDest)
                // Compression runs inside map, so it happens on subscription on the subscribing
                // thread, since no subscribeOn covers this outer part; its Boolean result says
                // whether the target file was written.
                val compressFlow = Flowable.just(targetFile)
                    .map { t: File ->
                        LogUtil2.logChunked("UploadLib", "图片开始压缩")
                        ImageCompressor.instance.compressImage(fileType, filePath, t)
                    }

                upload = compressFlow.flatMap { compressed ->
                    var fPath = filePath
                    var fName: String? = fileName
                    var fType: String?
                    var fSize = fileSize
                    // On success every file attribute switches to the compressed copy, so the size
                    // check, signature request and upload all describe the file actually sent.
                    if (compressed) {
                        fSize = FileUtils.instance.getFileSize(targetFile)
                        fPath = targetFile.absolutePath
                        fName = targetFile.name
                        fType = targetFile.extension
                        LogUtil2.logChunked("UploadLib", "图片压缩成功 上传压缩后的图片 filePath=$fPath,fileName=$fName,fileType=$fType,fileSize=$fSize")
                    } else {
                        // On failure the original file is uploaded; the 110000 error is only
                        // reported to the listener, not emitted.
                        fType = fileType
                        LogUtil2.logChunked("UploadLib", "图片压缩失败,上传原图")
                        buildError("110000", "图片压缩失败,上传原图", "SceneId=$sceneId")
                    }
                    requestUploadSignature(signatureUrl, extraParams, sceneId, fPath, null, fName, fType, fSize, ignoreError, taskTiming, imageUploadCallback, observer)
                }
            } else {
                LogUtil2.logChunked("UploadLib", "文件不需要压缩,上传原文件")
                upload = requestUploadSignature(signatureUrl, extraParams, sceneId, filePath, null, fileName, fileType, fileSize, ignoreError, taskTiming, imageUploadCallback, observer)
            }

        } else {
            LogUtil2.logChunked("UploadLib", "文件不需要压缩,上传原文件")
            upload = requestUploadSignature(signatureUrl, extraParams, sceneId, filePath, null, fileName, fileType, fileSize, ignoreError, taskTiming, imageUploadCallback, observer)
        }
        // Only with a callback: results are delivered on the main thread and the subscription is
        // owned by the registered observer, so cancelAllUploads can stop it.
        if (imageUploadCallback != null) {
            // Error path for callback users: reports TASK_END with successOSSType 0, then
            // translates the error. An UploadException keeps its own code; anything else is
            // reported as 120000 with its cause's message. requestUploadSignature adds its
            // equivalent handling only when there is no callback, so each error is handled once.
            upload.observeOn(AndroidSchedulers.mainThread()).doOnError { throwable: Throwable ->
                taskTiming?.let {
                    reportStage(UploadEvent.TASK_END, addTimingInfo(it, UploadEvent.TASK_END, successOSSType = 0))
                }
                if (throwable is UploadException) {
                    if (ignoreError) imageUploadCallback.onUploadSuccess("") else imageUploadCallback.onUploadFail(throwable.code, throwable.message)
                } else {
                    buildError("120000", throwable.message, JSONObject().put("errorMsg", throwable.cause?.message).put("sceneId", sceneId))
                    if (ignoreError) imageUploadCallback.onUploadSuccess("") else imageUploadCallback.onUploadFail("120000", throwable.message)
                }
            }.subscribe(observer!!)
        }
        // The returned Flowable is the chain without the main-thread and error steps added above.
        return upload
    }

    /**
     * Fetches upload credentials for the scene and hands the parsed SignInfoV3 to
     * uploadBySignInfo. A non-ok response, or an ok one whose content does not parse, becomes a
     * 110001 error carrying the server's errorMsg.
     */
    @SuppressLint("CheckResult")
    private fun requestUploadSignature(signatureUrl: String?, extraParams: HashMap<String, String>?, sceneId: Int, filePath: String?, fileBytes: ByteArray?, fileName: String?, fileType: String?, fileSize: String?, ignoreError: Boolean, timingInfo: HashMap<String, Any>?, imageUploadCallback: UploadCallback?, uploadSubscriber: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        // Reports an over-limit size to the listener as 110004 before the signature request is
        // built.
        checkFileSize(fileType, fileSize, sceneId)

        // A null or empty signatureUrl falls back to UploadService.urls.signatureUrl.
        val url = if (signatureUrl.isNullOrEmpty()) UploadService.urls.signatureUrl else signatureUrl

        // Query parameters for the signature request; extraParams are added last, so a caller key
        // such as sceneId replaces the computed value.
        val options = HashMap<String, String>()
        options["sceneId"] = sceneId.toString()
        options["fileType"] = fileType ?: ""
        options["fileSize"] = fileSize ?: "0"

        val source = config?.getSource()?.value ?: ""
        options["source"] = source

        if (!extraParams.isNullOrEmpty()) {
            options.putAll(extraParams)
        }

        LogUtil2.logChunked("UploadLib", "getUploadSignature source=$source,sceneId=$sceneId,fileType=$fileType,fileSize=$fileSize")

        // SIGNATURE_START stores signStartTime in the shared map; SIGNATURE_END later turns it
        // into signDuration.
        timingInfo?.let {
            reportStage(UploadEvent.SIGNATURE_START, addTimingInfo(it, UploadEvent.SIGNATURE_START, fileName, fileSize))
        }

        // GETs the signature URL with the options appended as query parameters; subscribeOn below
        // moves the request and everything chained in flatMap onto the upload scheduler.
        var flowable = RetrofitClient.getService(UploadService::class.java).getResponse(RetrofitClient.appendQueryParams(url, options))
            .flatMap { responseBody: UploadResponseBody ->
                var errorMsg = ""
                if (responseBody.isOk) {
                    val signInfo = responseBody.contentAsObject(SignInfoV3::class.java)
                    timingInfo?.let {
                        // When the content does not parse, the end time is still stored in the map
                        // but no event is sent.
                        if (null == signInfo) {
                            addTimingInfo(it, UploadEvent.SIGNATURE_END)
                        } else {
                            reportStage(UploadEvent.SIGNATURE_END, addTimingInfo(it, UploadEvent.SIGNATURE_END, usingOss = signInfo.usingOss))
                        }
                    }

                    if (null != signInfo) {
                        // The subscriber is passed down only for a ProgressUploadCallback, so
                        // progress request bodies are built only when progress is wanted; other
                        // callbacks still get the final result through the observer subscribed in
                        // uploadFile.
                        return@flatMap if (imageUploadCallback is ProgressUploadCallback) {
                            uploadBySignInfo(sceneId, signInfo, filePath, fileBytes, fileName, fileSize, ignoreError, timingInfo, uploadSubscriber)
                        } else {
                            uploadBySignInfo(sceneId, signInfo, filePath, fileBytes, fileName, fileSize, ignoreError, timingInfo, null)
                        }
                    }

                    errorMsg = responseBody.errorMsg ?: ""

                } else {
                    // A non-ok response stores the end time without reporting a SIGNATURE_END
                    // event.
                    timingInfo?.let {
                        addTimingInfo(it, UploadEvent.SIGNATURE_END)
                    }
                    errorMsg = responseBody.errorMsg ?: ""
                }
                // Reached for a non-ok response and for an ok one without parsable sign info;
                // buildError also reports it to the listener.
                Flowable.error<UploadResponseBody>(buildError("110001", errorMsg, "SceneId=$sceneId"))
            }
            .subscribeOn(UploadScheduler.getScheduler())

        // Without a callback nothing else reports task end or unexpected errors, so this adds the
        // same TASK_END and 120000 handling that uploadFile applies for callback users.
        if (null == imageUploadCallback) {
            if (timingInfo != null) {
                // Re-emits the original error after reporting, so the subscriber still sees the
                // failure.
                flowable = flowable.onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> { throwable ->
                    reportStage(UploadEvent.TASK_END, addTimingInfo(timingInfo, UploadEvent.TASK_END, successOSSType = 0))
                    Flowable.error<UploadResponseBody>(throwable)
                })
            }
            flowable = flowable.doOnError { throwable ->
                if (throwable !is UploadException) {
                    buildError("120000", throwable.message, JSONObject().put("errorMsg", throwable.cause?.message).put("sceneId", sceneId))
                }
            }
        }
        return flowable
    }

    /**
     * Builds the subscriber that turns stream events into callback calls and registers it in the
     * shared composite; returns null for a null callback, which also means no progress wrapping
     * downstream.
     */
    fun createObserver(imageUploadCallback: UploadCallback?): UploadSubscriber<UploadResponseBody>? {
        if (null != imageUploadCallback) {

            val observer: UploadSubscriber<UploadResponseBody> =
                object : UploadSubscriber<UploadResponseBody>() {
                    // Progress is always logged but forwarded only to a ProgressUploadCallback.
                    override fun onProgressPercent(progressPercent: Int) {
                        LogUtil2.logChunked("UploadLib", "obtainFileUploadObserver 上传进度=$progressPercent%")
                        if (imageUploadCallback is ProgressUploadCallback) imageUploadCallback.onProgress(progressPercent)
                    }

                    // A null finalUploadUrl is sent as an empty string, the same value ignoreError
                    // uses for a swallowed failure.
                    override fun onData(body: UploadResponseBody) {
                        imageUploadCallback.onUploadSuccess(body.finalUploadUrl ?: "")
                    }
                }

            // Created lazily because cancelAllUploads sets it to null.
            if (disposables == null) {
                disposables = CompositeDisposable()
            }
            disposables?.add(observer)

            return observer
        }
        return null
    }

    /**
     * Picks the primary channel from usingOss and, when the sign info asks for a retry, one
     * fallback: JD falls back to Qiniu, CHUBAOJJD uses ChuBao then JD, JDJCHUBAO uses JD then
     * ChuBao, and any other value uses Qiniu then JD. The fallback runs once for any error, a
     * timeout included, and its own failure is final.
     */
    private fun uploadBySignInfo(sceneId: Int, signInfo: SignInfoV3, filePath: String?, fileBytes: ByteArray?, fileName: String?, fileSize: String?, ignoreError: Boolean, timingInfo: HashMap<String, Any>?, uploadSubscriber: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        var upload: Flowable<UploadResponseBody>
        val usingOss = signInfo.usingOss
        if (usingOss == UploadChannel.JD.value) {
            upload = uploadToJdByDegrade(sceneId, signInfo.jd, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
            if (signInfo.needRetryWhenUploadFailed()) { //上传失败是否启用另一个oss上传
                // Before switching, reports the failed channel's end event so its duration reaches
                // the listener; that channel's own error handler only stored it in the map.
                upload = upload.onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> {
                    timingInfo?.let {
                        reportStage(UploadEvent.JD_UPLOAD_END, addTimingInfo(it, UploadEvent.JD_UPLOAD_END))
                    }
                    uploadToQiniuByDegrade(sceneId, signInfo.qiniu, filePath, fileBytes, fileName, fileSize, timingInfo, uploadSubscriber)
                })
            }
        } else if (usingOss == UploadChannel.CHUBAOJJD.value) {
            upload = uploadToChuBaoByDegrade(sceneId, signInfo.chubaofs, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
            if (signInfo.needRetryWhenUploadFailed()) { //上传失败是否启用另一个oss上传
                upload = upload.onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> {
                    timingInfo?.let {
                        reportStage(UploadEvent.CHUBAO_UPLOAD_END, addTimingInfo(it, UploadEvent.CHUBAO_UPLOAD_END))
                    }
                    uploadToJdByDegrade(sceneId, signInfo.jd, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
                })
            }
        } else if (usingOss == UploadChannel.JDJCHUBAO.value) {
            upload = uploadToJdByDegrade(sceneId, signInfo.jd, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
            if (signInfo.needRetryWhenUploadFailed()) { //上传失败是否启用另一个oss上传
                upload = upload.onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> {
                    timingInfo?.let {
                        reportStage(UploadEvent.JD_UPLOAD_END, addTimingInfo(it, UploadEvent.JD_UPLOAD_END))
                    }
                    uploadToChuBaoByDegrade(sceneId, signInfo.chubaofs, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
                })
            }
        } else {
            upload = uploadToQiniuByDegrade(sceneId, signInfo.qiniu, filePath, fileBytes, fileName, fileSize, timingInfo, uploadSubscriber)
            if (signInfo.needRetryWhenUploadFailed()) { //上传失败是否启用另一个oss上传
                upload = upload.onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> {
                    timingInfo?.let {
                        reportStage(UploadEvent.QINIU_UPLOAD_END, addTimingInfo(it, UploadEvent.QINIU_UPLOAD_END))
                    }
                    uploadToJdByDegrade(sceneId, signInfo.jd, filePath, fileBytes, fileSize, timingInfo, uploadSubscriber)
                })
            }
        }

        // Applied after the fallback, so with ignoreError a task fails only when both channels
        // fail, and then it emits a success with an empty URL instead of the error.
        if (ignoreError) {
            upload = upload.onErrorResumeNext(SuccessOnErrorFallback)
        }
        return upload
    }

    /**
     * PUTs the file to the ChuBao sign info's uploadUrl and emits its url on any successful HTTP
     * status. HTTP failures become 120009 with the request id headers; other exceptions and
     * timeouts become 120010. TASK_END with this channel's value is reported only on success.
     */
    private fun uploadToChuBaoByDegrade(sceneId: Int, signInfo: ChuBaoBeam?, filePath: String?, fileBytes: ByteArray?, fileSize: String?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        if (signInfo == null) {
            return Flowable.error(buildError("110001", "chubaofs签名信息获取失败", "SceneId=$sceneId"))
        }
        LogUtil2.logChunked("UploadLib", "uploadToChuBaoByDegrade 开始上传,url=${signInfo.url}")
        val result = requestChuBao(signInfo, filePath, fileBytes, timingInfo, callback)
            .flatMap { resp: Response<UploadResponseBody> ->
                if (resp.isSuccessful) {
                    timingInfo?.let {
                        addTimingInfo(it, UploadEvent.CHUBAO_UPLOAD_END)
                        reportStage(UploadEvent.TASK_END, addTimingInfo(it, UploadEvent.TASK_END, successOSSType = UploadChannel.CHUBAOJJD.value))
                    }
                    Flowable.just(UploadResponseBody.success(signInfo.url))
                } else {
                    var xReqId = ""
                    var xAmzReqId = ""
                    // Header lookups are guarded so a missing header leaves the id empty instead
                    // of failing the error path.
                    try {
                        xReqId = resp.headers().get("X-Request-Id") ?: ""
                        xAmzReqId = resp.headers().get("X-Amz-Request-Id") ?: ""
                    } catch (e: Exception) {
                    }
                    // The error body is read into the json for the listener together with the
                    // scene and both request ids.
                    val throwable = UploadException(
                        "120009",
                        resp.message(),
                        JSONObject().put("errorBody", resp.errorBody()?.string())
                            .put("sceneId", sceneId)
                            .put("xReqId", xReqId)
                            .put("xAmzReqId", xAmzReqId)
                    )
                    Flowable.error<UploadResponseBody>(throwable)
                }
            }
            .onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> { throwable ->
                timingInfo?.let {
                    // Every failure, from HTTP status or transport, stores CHUBAO_UPLOAD_END in
                    // the map; the event itself is sent by uploadBySignInfo only when it falls
                    // back.
                    addTimingInfo(it, UploadEvent.CHUBAO_UPLOAD_END)
                }
                // Errors already typed as UploadException are reported and passed on unchanged;
                // anything else is wrapped as 120010 with size and scene, and a missing file gets
                // a fixed errorBody text.
                if (throwable is UploadException) {
                    reportError(throwable)
                    Flowable.error<UploadResponseBody>(throwable)
                } else {
                    LogUtil2.logChunked("UploadLib", "chubaofs上传异常 ${throwable.printStackTrace()}")
                    var errorBody = throwable.message
                    if (throwable is FileNotFoundException) {
                        errorBody = "获取文件失败，请重新操作"
                    }
                    val json = JSONObject().put("errorBody", errorBody).put("sceneId", sceneId).put("fileSize", fileSize)
                    val ex = UploadException("120010", throwable.message, json)
                    // buildError reports a second UploadException with the same code, message and
                    // json; the one emitted is ex.
                    buildError(ex.code, ex.message, json)
                    Flowable.error<UploadResponseBody>(ex)
                }
            })

        // Timeout comes per scene from timeoutConfig; zero, negative or absent means no limit.
        // E.g. {"12": 30} gives scene 12 thirty seconds from subscription to the first item.
        val timeout = getTimeoutSeconds(sceneId)
        if (timeout <= 0) return result
        // The timeout sits after the error handling above, so a timeout skips it; instead this
        // stores the end time and emits 120010 through buildError.
        return result.timeout(timeout, TimeUnit.SECONDS, Publisher<UploadResponseBody> { emitter ->
            timingInfo?.let {
                addTimingInfo(it, UploadEvent.CHUBAO_UPLOAD_END)
            }
            emitter.onError(buildError("120010", "chubaofs上传超时", "SceneId=$sceneId"))
        })
    }

    /**
     * Same flow as the ChuBao upload, PUT to the JD sign info's uploadUrl; HTTP failures become
     * 120007 with the x-req-id header, other exceptions and timeouts 120008.
     */
    private fun uploadToJdByDegrade(sceneId: Int, signInfo: JDBean?, filePath: String?, fileBytes: ByteArray?, fileSize: String?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        if (signInfo == null) return Flowable.error(buildError("110001", "京东云OSS签名信息获取失败", "SceneId=$sceneId"))
        LogUtil2.logChunked("UploadLib", "uploadToJdByDegrade 开始上传,url=${signInfo.url}")
        val result = requestJd(signInfo, filePath, fileBytes, timingInfo, callback)
            .flatMap { resp: Response<UploadResponseBody> ->
                if (resp.isSuccessful) {
                    timingInfo?.let {
                        addTimingInfo(it, UploadEvent.JD_UPLOAD_END)
                        reportStage(UploadEvent.TASK_END, addTimingInfo(it, UploadEvent.TASK_END, successOSSType = UploadChannel.JD.value))
                    }
                    Flowable.just(UploadResponseBody.success(signInfo.url))
                } else {
                    // A missing header gives null, and JSONObject.put with a null value leaves the
                    // x-req-id key out.
                    val reqId = resp.headers().get("x-req-id")
                    val throwable = UploadException(
                        "120007",
                        resp.message(),
                        JSONObject().put("errorBody", resp.errorBody()?.string()).put("sceneId", sceneId).put("x-req-id", reqId)
                    )
                    Flowable.error<UploadResponseBody>(throwable)
                }
            }
            .onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> { throwable ->
                timingInfo?.let {
                    addTimingInfo(it, UploadEvent.JD_UPLOAD_END)
                }
                if (throwable is UploadException) {
                    reportError(throwable)
                    Flowable.error<UploadResponseBody>(throwable)
                } else {
                    LogUtil2.logChunked("UploadLib", "京东云上传异常 ${throwable.printStackTrace()}")
                    var errorBody = throwable.message
                    if (throwable is FileNotFoundException) {
                        errorBody = "获取文件失败，请重新操作"
                    }
                    val json = JSONObject().put("errorBody", errorBody).put("sceneId", sceneId).put("fileSize", fileSize)
                    val ex = UploadException("120008", throwable.message, json)
                    buildError(ex.code, ex.message, json)
                    Flowable.error<UploadResponseBody>(ex)
                }
            })

        val timeout = getTimeoutSeconds(sceneId)
        if (timeout <= 0) return result
        return result.timeout(timeout, TimeUnit.SECONDS, Publisher<UploadResponseBody> { emitter ->
            timingInfo?.let {
                addTimingInfo(it, UploadEvent.JD_UPLOAD_END)
            }
            emitter.onError(buildError("120008", "京东云上传超时", "SceneId=$sceneId"))
        })
    }

    /**
     * Posts a multipart form; unlike the PUT channels, success is judged by a non-empty key in the
     * parsed body, not by HTTP status. A body without a key becomes 120003 with its error and
     * code; other exceptions and timeouts become 120004.
     */
    private fun uploadToQiniuByDegrade(sceneId: Int, signInfo: QiniuBean?, filePath: String?, fileBytes: ByteArray?, fileName: String?, fileSize: String?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        if (signInfo == null) return Flowable.error(buildError("110001", "七牛云OSS签名信息获取失败", "SceneId=$sceneId"))
        LogUtil2.logChunked("UploadLib", "uploadToQiniuByDegrade 开始上传,url=${signInfo.url}")
        val result = requestQiniu(signInfo, filePath, fileBytes, fileName, timingInfo, callback)
            .flatMap { body: UploadResponseBody ->
                if (!TextUtils.isEmpty(body.key)) {
                    timingInfo?.let {
                        addTimingInfo(it, UploadEvent.QINIU_UPLOAD_END)
                        reportStage(UploadEvent.TASK_END, addTimingInfo(it, UploadEvent.TASK_END, successOSSType = UploadChannel.QINIU.value))
                    }
                    // Emits the sign info's url, not the key returned in the body.
                    Flowable.just(UploadResponseBody.success(signInfo.url))
                } else {
                    val json = JSONObject().put("errorMsg", body.error).put("errorCode", body.code).put("sceneId", sceneId)
                    val degradedException = UploadException("120003", body.error, json)
                    Flowable.error<UploadResponseBody>(degradedException)
                }
            }
            .onErrorResumeNext(Function<Throwable, Publisher<out UploadResponseBody>> { throwable ->
                timingInfo?.let {
                    addTimingInfo(it, UploadEvent.QINIU_UPLOAD_END)
                }
                if (throwable is UploadException) {
                    reportError(throwable)
                    Flowable.error<UploadResponseBody>(throwable)
                } else {
                    LogUtil2.logChunked("UploadLib", "七牛云上传异常 ${throwable.printStackTrace()}")
                    var errorBody = throwable.message
                    if (throwable is FileNotFoundException) {
                        errorBody = "获取文件失败，请重新操作"
                    }
                    val json = JSONObject().put("errorBody", errorBody).put("sceneId", sceneId).put("fileSize", fileSize)
                    val ex = UploadException("120004", throwable.message, json)
                    buildError(ex.code, ex.message, json)
                    Flowable.error<UploadResponseBody>(ex)
                }
            })

        val timeout = getTimeoutSeconds(sceneId)
        if (timeout <= 0) return result
        return result.timeout(timeout, TimeUnit.SECONDS, Publisher<UploadResponseBody> { emitter ->
            timingInfo?.let {
                addTimingInfo(it, UploadEvent.QINIU_UPLOAD_END)
            }
            emitter.onError(buildError("120004", "七牛云上传超时", "SceneId=$sceneId"))
        })
    }

    /**
     * Updates the task map in place (file details, channel, start times, durations) and returns a
     * new map for one event: time is now, duration is set for signature and channel end stages,
     * and every task entry is copied on top. E.g. signStartTime 1000 and now 1400 put signDuration
     * 400 in the task map and duration 400 in the result, and remove signStartTime.
     */
    fun addTimingInfo(addTimingMap: java.util.HashMap<String, Any>, stage: UploadEvent, fileName: String? = null, fileSize: String? = null, usingOss: Int? = null, successOSSType: Int? = null): java.util.HashMap<String, Any> {
        if (fileName != null) {
            addTimingMap["fileName"] = fileName
        }
        if (fileSize != null) {
            addTimingMap["fileSize"] = fileSize
        }
        if (usingOss != null) {
            addTimingMap["usingOss"] = usingOss
        }
        if (successOSSType != null) {
            addTimingMap["successOSSType"] = successOSSType
        }
        var endTime = System.currentTimeMillis()
        var endInfo = java.util.HashMap<String, Any>()
        endInfo["time"] = endTime
        try {
            when (stage) {
                UploadEvent.TASK_START -> {
                    addTimingMap["taskStartTime"] = endTime
                }

                // TASK_END stores taskDuration only in the task map and removes the start, so a
                // second TASK_END on the same map computes nothing new.
                UploadEvent.TASK_END -> {
                    if (addTimingMap.containsKey("taskStartTime")) {
                        addTimingMap["taskStartTime"]?.let {
                            // Start times are read back through toString().toLong() because the
                            // map holds Any; a non-numeric value throws, the catch below swallows
                            // it, and the stage gets no duration.
                            val duration = endTime - it.toString().toLong()
                            addTimingMap["taskDuration"] = duration
                            addTimingMap.remove("taskStartTime")
                        }
                    }
                }

                UploadEvent.SIGNATURE_START -> {
                    addTimingMap["signStartTime"] = endTime
                }

                UploadEvent.SIGNATURE_END -> {
                    if (addTimingMap.containsKey("signStartTime")) {
                        addTimingMap["signStartTime"]?.let {
                            val duration = endTime - it.toString().toLong()
                            endInfo["duration"] = duration
                            addTimingMap["signDuration"] = duration
                            addTimingMap.remove("signStartTime")
                        }
                    }
                }

                UploadEvent.JD_UPLOAD_START -> {
                    addTimingMap["jdStartTime"] = endTime
                }

                // Channel end stages keep their start key, unlike TASK_END and SIGNATURE_END, so a
                // later end for the same channel, as before a fallback, measures from the same
                // start again.
                UploadEvent.JD_UPLOAD_END -> {
                    if (addTimingMap.containsKey("jdStartTime")) {
                        addTimingMap["jdStartTime"]?.let {
                            val duration = endTime - it.toString().toLong()
                            endInfo["duration"] = duration
                            addTimingMap["jdDuration"] = duration
                        }
                    }
                }

                UploadEvent.CHUBAO_UPLOAD_START -> {
                    addTimingMap["chubaoStartTime"] = endTime
                }

                UploadEvent.CHUBAO_UPLOAD_END -> {
                    if (addTimingMap.containsKey("chubaoStartTime")) {
                        addTimingMap["chubaoStartTime"]?.let {
                            val duration = endTime - it.toString().toLong()
                            endInfo["duration"] = duration
                            addTimingMap["chubaoDuration"] = duration
                        }
                    }
                }

                UploadEvent.QINIU_UPLOAD_START -> {
                    addTimingMap["qnStartTime"] = endTime
                }

                UploadEvent.QINIU_UPLOAD_END -> {
                    if (addTimingMap.containsKey("qnStartTime")) {
                        addTimingMap["qnStartTime"]?.let {
                            val duration = endTime - it.toString().toLong()
                            endInfo["duration"] = duration
                            addTimingMap["qnDuration"] = duration
                        }
                    }
                }
                else -> null
            }
        } catch (e: Throwable) {
        }
        // Copied last, so a task entry named time or duration would override the event values.
        endInfo.putAll(addTimingMap)
        return endInfo
    }

    /**
     * Compares the parsed size with the limit for the file's category, checked in the order image,
     * audio, video, other; above the limit it reports 110004 through newLimitError and returns a
     * message, otherwise an empty string. A null or unparsable size counts as 0 and never exceeds
     * a limit.
     */
    fun checkFileSize(fileType: String?, fileSize: String?, sceneId: Int): String {
        var fileSizeLong = 0L
        try {
            if (fileSize != null) {
                fileSizeLong = fileSize.toLong()
            }
        } catch (e: Exception) {
            if (debugEnabled == true) {
                e.printStackTrace()
            }
        }
        if (FileUtils.instance.isImageFile(fileType)) {
            if (fileSizeLong > (settings?.getMinSize() ?: (5 * 1024))) {
                newLimitError("图片文件太大", JSONObject().put("sceneId", sceneId).put("fileType", fileType
                    ?: "").put("fileSize", fileSize ?: ""))
                // The message shows the limit divided by 1024; the image default 5120 is shown as
                // 5.
                val imageLimitError = "图片文件太大 请不要超过" + (settings?.getMinSize()
                        ?: (5 * 1024)) / 1024 + "MB"
                return imageLimitError
            }
        } else if (FileUtils.instance.isAudioFile(fileType)) {
            if (fileSizeLong > (settings?.getMaxSize() ?: (5 * 1024))) {
                newLimitError("语音文件太大", JSONObject().put("sceneId", sceneId).put("fileType", fileType
                    ?: "").put("fileSize", fileSize ?: ""))
                val fileLimitError = "音频文件太大 请不要超过" + (settings?.getMaxSize()
                        ?: (5 * 1024)) / 1024 + "MB"
                return fileLimitError
            }
        } else if (FileUtils.instance.isVideoFile(fileType)) {
            if (fileSizeLong > (settings?.getTotalSize() ?: (50 * 1024))) {
                newLimitError("视频文件太大", JSONObject().put("sceneId", sceneId).put("fileType", fileType
                    ?: "").put("fileSize", fileSize ?: ""))
                val fileLimitError = "视频文件太大 请不要超过" + (settings?.getTotalSize()
                        ?: (50 * 1024)) / 1024 + "MB"
                return fileLimitError
            }
        } else {
            if (fileSizeLong > (settings?.getChunkSize() ?: (50 * 1024))) {
                newLimitError("其他类型文件太大", JSONObject().put("sceneId", sceneId).put("fileType", fileType
                    ?: "").put("fileSize", fileSize ?: ""))
                val fileLimitError = "文件太大 请不要超过" + (settings?.getChunkSize()
                        ?: (50 * 1024)) / 1024 + "MB"
                return fileLimitError
            }
        }
        return ""
    }

    /**
     * Forwards a stage event with its map; does nothing without a listener.
     */
    private fun reportStage(stage: UploadEvent, timingInfo: HashMap<String, Any>) {
        listener?.onEvent(stage.value, timingInfo)
    }

    private fun reportError(ex: UploadException): UploadException {
        listener?.onResult(ex)
        return ex
    }

    /**
     * Creates and at once reports the exception, so the listener hears of it even where the caller
     * drops the return value, as the compression fallback does.
     */
    private fun buildError(code: String, message: String?, extra: Any?): UploadException {
        val ex = UploadException(code, message, extra)
        listener?.onResult(ex)
        return ex
    }

    /**
     * Same as buildError with the fixed code 110004 used for size limits.
     */
    fun newLimitError(message: String?, extra: Any?): UploadException {
        val ex = UploadException("110004", message, extra)
        listener?.onResult(ex)
        return ex
    }

    /**
     * Scene ids are looked up as string keys in timeoutConfig; -1 when settings, the config or the
     * key is missing.
     */
    fun getTimeoutSeconds(sceneId: Int): Long {
        return settings?.getJson()?.optLong(sceneId.toString(), -1L) ?: -1L
    }

    /**
     * Builds the multipart form from key, token and file parts and returns the request Flowable. A
     * path wins over bytes; with neither, only key and token are sent. QINIU_UPLOAD_START is
     * stored when this method runs, which is when the upload chain is assembled inside flatMap or
     * a fallback handler.
     */
    fun requestQiniu(signInfo: QiniuBean, filePath: String?, fileBytes: ByteArray?, fileName: String?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<UploadResponseBody> {
        val keyPart = MultipartBody.Part.createFormData("key", null,
            RequestBody.create(MediaType.parse("text/plain"), signInfo.key ?: ""))
        val tokenPart = MultipartBody.Part.createFormData("token", null,
            RequestBody.create(MediaType.parse("text/plain"), signInfo.token ?: ""))

        val filePart: MultipartBody.Part? = when {
            !TextUtils.isEmpty(filePath) -> createFilePart(filePath ?: "", callback)
            fileBytes != null -> createBytesPart(fileBytes, fileName ?: "", callback)
            else -> null
        }

        val parts = arrayListOf(keyPart, tokenPart)

        filePart?.let {
            parts.add(it)
        }

        timingInfo?.let {
            reportStage(UploadEvent.QINIU_UPLOAD_START, addTimingInfo(it, UploadEvent.QINIU_UPLOAD_START))
        }

        // The URL from settings is used when configured, otherwise a built-in default.
        return RetrofitClient.getService(UploadService::class.java)
            .postMultipart(settings?.getQiniuUrl() ?: "https://upload.qiniu.com/", parts)
    }

    /**
     * Builds a raw PUT body from the path or, failing that, the bytes, typed with the sign info's
     * content type or application/octet-stream; the body stays null when neither is given. A
     * progress wrapper is added only when a subscriber is passed, and the same content type is
     * also sent as its own argument.
     */
    fun requestChuBao(signInfo: ChuBaoBeam, filePath: String?, fileBytes: ByteArray?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<Response<UploadResponseBody>> {
        var body: RequestBody? = null
        when {
            !TextUtils.isEmpty(filePath) -> {
                val file = File(filePath ?: "")
                var fb: RequestBody = RequestBody.create(MediaType.parse(signInfo.contentType
                    ?: "application/octet-stream"), file)
                body = if (callback != null) ProgressRequestBody(fb, callback) else fb
            }
            fileBytes != null -> {
                var fb: RequestBody = RequestBody.create(MediaType.parse(signInfo.contentType
                    ?: "application/octet-stream"), fileBytes, 0, fileBytes.size)
                body = if (callback != null) ProgressRequestBody(fb, callback) else fb
            }
        }
        timingInfo?.let {
            reportStage(UploadEvent.CHUBAO_UPLOAD_START, addTimingInfo(it, UploadEvent.CHUBAO_UPLOAD_START))
        }
        return RetrofitClient.getService(UploadService::class.java)
            .putFileResponse(signInfo.uploadUrl, body, signInfo.contentType ?: "application/octet-stream")
    }

    /**
     * Same body construction as requestChuBao, sent with putFile to the JD sign info's uploadUrl
     * and recorded as JD_UPLOAD_START.
     */
    fun requestJd(signInfo: JDBean, filePath: String?, fileBytes: ByteArray?, timingInfo: HashMap<String, Any>?, callback: UploadSubscriber<UploadResponseBody>?): Flowable<Response<UploadResponseBody>> {
        var body: RequestBody? = null
        when {
            !TextUtils.isEmpty(filePath) -> {
                val file = File(filePath ?: "")
                var fb: RequestBody = RequestBody.create(MediaType.parse(signInfo.contentType
                    ?: "application/octet-stream"), file)
                body = if (callback != null) ProgressRequestBody(fb, callback) else fb
            }
            fileBytes != null -> {
                var fb: RequestBody = RequestBody.create(MediaType.parse(signInfo.contentType
                    ?: "application/octet-stream"), fileBytes, 0, fileBytes.size)
                body = if (callback != null) ProgressRequestBody(fb, callback) else fb
            }
        }
        timingInfo?.let {
            reportStage(UploadEvent.JD_UPLOAD_START, addTimingInfo(it, UploadEvent.JD_UPLOAD_START))
        }
        return RetrofitClient.getService(UploadService::class.java)
            .putFile(signInfo.uploadUrl, body, signInfo.contentType ?: "application/octet-stream")
    }

    /**
     * Form part named file with the file's own name; wrapped for progress when a subscriber is
     * given.
     */
    fun createFilePart(filePath: String, callback: UploadSubscriber<UploadResponseBody>?): MultipartBody.Part {
        val file = File(filePath)
        val fBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        return if (callback != null) {
            MultipartBody.Part.createFormData("file", file.name, ProgressRequestBody(fBody, callback))
        } else {
            MultipartBody.Part.createFormData("file", file.name, fBody)
        }
    }

    /**
     * Byte variant of createFilePart; the part takes the caller's fileName, which may be empty.
     */
    fun createBytesPart(fileBytes: ByteArray, fileName: String, callback: UploadSubscriber<UploadResponseBody>?): MultipartBody.Part {
        val fBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileBytes, 0, fileBytes.size)
        return if (callback != null) {
            MultipartBody.Part.createFormData("file", fileName, ProgressRequestBody(fBody, callback))
        } else {
            MultipartBody.Part.createFormData("file", fileName, fBody)
        }
    }

}
