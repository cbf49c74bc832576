/*
 * Runs a face-verification flow. A debounced tap asks for camera and storage permissions, then
 * fetches a face token from the backend and passes it to FaceInfo's checkVerity. The face image it
 * returns is written to a cache file and uploaded through one of two upload paths, picked by a
 * config flag. The uploaded URL, the token and the user id are then posted for verification, and a
 * result fragment is opened. Both network calls run in lifecycleScope with the I/O on
 * Dispatchers.IO, turn exceptions into an error body, and route that body through the same status
 * checks to a local PortalCallBack.
 */
package com.rallevex.portalmobile.face.ui

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import user.repository.UserRepository
import app.portal.di.AppComponent
import app.logging2.MonitorReporter
import app.logging2.TrackConfig
import app.bootstrap.ToastHelper
import app.dialog.LoadingDialog
import app.portal.base.widget.loading.LoadingDialogHelper
import upload.UploadManager
import app.upload.engine.ProgressUploadCallback
import com.velvafen.liblog.base.utils.JsonUtil

import com.velvafen.camera.analyzer.setOnAvoidMultipleClickListener
import com.velvafen.camera.utils.FileUtil
import com.velvafen.config.ConfigManager
import com.velvafen.mobile.android.module.uploadlibrary.UploadFileUtils
import com.velvafen.verify.Common
import com.velvafen.verify.FaceInfo
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.FaceApi
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.BaseFragment
import com.rallevex.portalmobile.entity.FaceToken
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.VerifyResult
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.http.bodyObject.FaceParamBody

import com.blankj.utilcode.util.ThreadUtils
import app.soul.permission.core.PermissionManager
import app.soul.permission.core.PermissionUtils
import app.soul.permission.core.bean.PermissionResult
import app.soul.permission.core.callback.PermissionCallback

import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Back handling comes from ICustomBack, and the injected API and repository come from
 * initFragmentComponent.
 */
class FaceFragment : BaseFragment(), ICustomBack {
    /**
     * Stays null until injection provides it, and both request methods quietly end their coroutine
     * while it is null.
     */
    private var faceApi: FaceApi? = null
    /**
     * Gives the display name for the tip and the userId sent with the verification request.
     */
    var userRepository: UserRepository? = null

    override fun contentView(): Int {
        return R.layout.activity_start_face
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super so that requireView() returns the layout inflated from contentView().
        initView()
    }

    override fun initFragmentComponent(component: AppComponent?) {
        // A null component leaves both fields null, which turns the tip and every network call
        // into no-ops.
        this.faceApi = component?.faceApi
        this.userRepository = component?.userRepository
    }

    private fun initView() {
        val txtFaceStart = requireView().findViewById<View>(R.id.tv_begin_verify)
        val txtFaceTip =
            requireView().findViewById<TextView>(R.id.txtFaceTip)
        // When there is no user or chineseName, the safe-call chain yields null and the tip text
        // is set to null.
        txtFaceTip.text = userRepository?.user?.chineseName?.let { generateTip(it) }
        // Clicks within 1000 ms of the last one are ignored, so one tap cannot start two
        // permission and token requests.
        txtFaceStart.setOnAvoidMultipleClickListener(1000) { startCert() }
    }

    private fun isActivityFinished(activity: Activity?): Boolean {
        // A null activity counts as finished, so the dialog builder below is never handed a null
        // context.
        return activity == null || activity.isDestroyed || activity.isFinishing
    }

    /**
     * Shows a loading dialog, requests a face token off the main thread, then routes the response
     * through the local callback on the main thread.
     */
    private fun getToken() {
        lifecycleScope.launch {
            val api = faceApi ?: return@launch
            val callBack = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {
                    MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107011, responseBody.toString())
                }

                override fun onSuccess(responseBody: ResponseBody) {
                    // Content that fails to parse into a FaceToken is reported and ends the flow
                    // without calling checkVerity.
                    val tokenResult = JsonUtil.fromJson(responseBody.content, FaceToken::class.java)
                    if (tokenResult == null) {
                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107011, "content is null")
                        return
                    }
                    onTokenSuccess(tokenResult)
                }
            }
            // Loading dialog is only shown while the hosting activity is still alive
            val dialog: LoadingDialog? = if (!isActivityFinished(activity)) {
                val builder = LoadingDialog.Builder(activity)
                builder.setMessage("加载中...")
                builder.create()
            } else {
                null
            }
            dialog?.show()
            // Any throwable is logged and turned into an error body, so the checks below always
            // get a body instead of the coroutine failing.
            val body = withContext(Dispatchers.IO) {
                try {
                    api.getToken()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            // The dialog closes before routing, so a toast or a new screen never shows under it.
            dialog?.dismiss()
            // Order matters: a body with status "error" only gets a toast, even when its errorCode
            // is TOKEN_INVALID, because the first branch wins.
            if (body.status == "error") {
                ToastHelper.showToast(body.errorMsg)
            } else if (body.isOk()) {
                callBack.onSuccess(body)
            } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                // An invalid token skips the toast and the callback, and only constructs
                // TokenNoAccessToLoginActivity.
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showToast(body.errorMsg)
                callBack.onFailed(body)
            }
        }
    }

    /**
     * Starts the SDK check with the token's accessToken, its businessId and 10. A null result is
     * ignored, and the code field picks what happens next.
     */
    fun onTokenSuccess(token: FaceToken) {
        FaceInfo.getInstance().checkVerity(this.activity, token.accessToken, token.businessId, 10) { err ->
            err?.let {
                when(err.code){
                    "0" -> {
                        // A new timestamped path is made for each success, the Base64 image is
                        // decoded with default flags, and the bytes are written there before any
                        // upload.
                        val filePath = getPath()
                        val imageByteArray = Base64.decode(err.faceImgBase64, 0)
                        saveByte(imageByteArray, filePath)
                        // When the stored value is missing, the default "1" selects the
                        // UploadManager path.
                        if (ConfigManager.instance.getConfigByDb(
                                "a_p_new_upload_sdk_open", "1"
                            ).equals("1")
                        ) {
                            // The face SDK business id maps to category 7, and any other id maps
                            // to 13.
                            val businessCategory = if (token.businessId == Common.BUSINESSID_FACE_SDK) 7 else 13
                            val loading = LoadingDialogHelper.showLoading(true)
                            UploadManager.uploadFile(
                                businessCategory,
                                filePath,
                                false,
                                false,
                                callback = object : ProgressUploadCallback {
                                override fun onProgress(curProgress: Int) {
                                    // Progress may arrive off the main thread, so the dialog
                                    // update is posted to the UI thread.
                                    ThreadUtils.runOnUiThread {
                                        LoadingDialogHelper.setProgress(loading, true, curProgress)
                                    }
                                }

                                override fun onUploadSuccess(fileDownLoadUrl: String) {
                                    LoadingDialogHelper.dismissLoading(loading, true)
                                    //上传成功，进行人脸验证
                                    faceIdnetify(fileDownLoadUrl, token.accessToken)
                                    FileUtil.deleteFile(File(filePath))
                                }

                                override fun onUploadFail(errorCode: String, errorMsg: String?) {
                                    LoadingDialogHelper.dismissLoading(loading, true)
                                    //上传失败，提示并删除文件
                                    FileUtil.deleteFile(File(filePath))
                                    if (errorMsg != null) {
                                        ToastHelper.showShortToast(errorMsg)
                                    }
                                }
                            })
                        } else {
                            // This path sends PortalHeader's header map and shows no progress
                            // dialog. Only a non-null URL leads to verification and deletion.
                            UploadFileUtils.getInstance()
                                .getSignV2AndUpload(
                                    PortalHeader.headerMap(),
                                    filePath,
                                    null,
                                    true,
                                    object : UploadFileUtils.UploadCallback {
                                        override fun Success(
                                            url: String?,
                                            type: String?,
                                            size: Long?,
                                            isFromQiNiu: Boolean
                                        ) {
                                            url?.let { fileDownloadUrl ->
                                                //上传成功，进行人脸验证
                                                faceIdnetify(fileDownloadUrl, token.accessToken)
                                                FileUtil.deleteFile(File(filePath))
                                            }
                                        }

                                        override fun Fail(msg: String?) {
                                            //上传失败，提示并删除文件
                                            FileUtil.deleteFile(File(filePath))
                                            if (msg != null) {
                                                ToastHelper.showShortToast(msg)
                                            }
                                        }
                                    }
                                )
                        }

                    }

                    "3" -> {
                        // nothing to do for this result code
                    }
                    else -> {
                        // Any code other than "0" or "3" gets a toast and is reported with the SDK
                        // message.
                        ToastHelper.showShortToast(err.msg)
                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107012, err.msg)
                    }
                }

            }
        }
    }

    /**
     * Write errors are only printed, so the caller goes on to upload the path either way.
     */
    private fun saveByte(bytes: ByteArray, filePath: String) {
        try {
            FileOutputStream(filePath).use { out ->
                out.write(bytes, 0, bytes.size)
                out.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getPath(): String {
        // Builds cacheDir + separator + millis + ".jpg", for example "<cacheDir>/123456.jpg" when
        // currentTimeMillis returns 123456.
        return StringBuilder().append(activity?.let { FileUtil.getAutoCacheDir(it).absolutePath }).append(File.separator)
            .append(System.currentTimeMillis()).append(".jpg").toString()
    }

    private fun startCert() {
        // getToken starts only when every listed permission is granted, and any denial just shows
        // a toast.
        PermissionManager.getInstance().request(
            PermissionUtils.buildPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), object : PermissionCallback {
                override fun onAllPermissionOk(allPermissions: Array<out PermissionResult>?) {
                    getToken()
                }

                override fun onPermissionDenied(deniedPermissions: Array<out PermissionResult>?) {
                    ToastHelper.showShortToast("同意权限才能使用该功能")
                }
            })
    }

    /**
     * Formats the name into the string resource and colors it blue when it is not empty.
     */
    private fun generateTip(txt: String): CharSequence {
        val origin = getString(R.string.verify_identity_name_tip, txt)
        val content = StringBuilder(origin)
        if (TextUtils.isEmpty(txt)) {
            // An empty name returns the plain text with no span.
            return content
        }
        val ssb = SpannableString(content)
        // The span runs from index 3 to 3 + length, so a 2-character name colors [3, 5). It covers
        // the name only when the resource puts the placeholder at offset 3.
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#2082F5")), 3, txt.length + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) // 颜色
        return ssb
    }

    override fun onBack(fragmentStack: LinkedList<Fragment>): Boolean {
        // Uses ICustomBack's implementation of onBack instead of BaseFragment's.
        return super<ICustomBack>.onBack(fragmentStack)
    }


    /**
     * Follows the same dialog, IO and status routing as getToken, but posts the upload URL, the
     * token and the user id for verification.
     */
    fun faceIdnetify(url: String, token: String) {
        lifecycleScope.launch {
            val api = faceApi ?: return@launch
            val callBack = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {
                    // The four listed codes open the failure page with that code, and every other
                    // code shows a toast. Every failure is reported afterwards.
                    when (responseBody.errorCode) {
                        "31413" -> {
                            toResultPage(false, responseBody.errorCode)
                        }
                        "31414" -> {
                            toResultPage(false, responseBody.errorCode)
                        }
                        "31415" -> {
                            toResultPage(false, responseBody.errorCode)
                        }
                        "31416" -> {
                            toResultPage(false, responseBody.errorCode)
                        }
                        else -> ToastHelper.showShortToast(responseBody.errorMsg)
                    }
                    MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107013, "onFail：${responseBody.errorMsg}")
                }

                override fun onSuccess(responseBody: ResponseBody) {
                    val verifyResult = JsonUtil.fromJson(responseBody.content, VerifyResult::class.java)
                    // Only a parsed result with pass set to true opens the success page. A parse
                    // failure or a false pass is only reported.
                    if (verifyResult != null && verifyResult.pass) {
                        toResultPage(true, "")
                    } else {
                        MonitorReporter.reportMonitor(TrackConfig.trackKey, 1107013, "onSuccess：content为空或者json解析异常")
                    }
                }
            }
            // Loading dialog is only shown while the hosting activity is still alive
            val dialog: LoadingDialog? = if (!isActivityFinished(activity)) {
                val builder = LoadingDialog.Builder(activity)
                builder.setMessage("加载中...")
                builder.create()
            } else {
                null
            }
            dialog?.show()
            val body = withContext(Dispatchers.IO) {
                try {
                    // The userId is read inside the try, so an exception while building the
                    // request also becomes an error body.
                    val userId = userRepository?.user?.userId
                    val faceParam = FaceParamBody(url, token, userId.toString())
                    api.verifyFace(faceParam)
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            dialog?.dismiss()
            if (body.status == "error") {
                ToastHelper.showToast(body.errorMsg)
            } else if (body.isOk()) {
                callBack.onSuccess(body)
            } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showToast(body.errorMsg)
                callBack.onFailed(body)
            }
        }
    }

    /**
     * Opens the result screen only when the host activity implements IStartWorkPrepare, and
     * otherwise does nothing.
     */
    fun toResultPage(isSuccess: Boolean, errorCode: String?) {
        (activity as? IStartWorkPrepare)?.openFragment(FaceResultFragment.newInstance(isSuccess, errorCode))
    }
}
