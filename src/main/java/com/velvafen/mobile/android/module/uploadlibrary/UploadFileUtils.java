/*
 * Uploads a local file in two steps: it asks a signature service for upload credentials for the
 * file's type, then posts the file to either Qiniu or UpYun, chosen by the signature's useful
 * value. getSignV2AndUpload checks the extension against five allowed types and passes the file to
 * signAndUpload. signAndUpload adds an MD5 hash header, sends the signature GET and picks the
 * storage service in that request's callback. Every outcome reaches the caller through
 * UploadCallback's Success or Fail, together with a centered toast. The singleton's mIsDebug and
 * mHost, set through init, choose the hosts, and an optional loading dialog shows percentage
 * progress and can cancel the request.
 */
package com.velvafen.mobile.android.module.uploadlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.velvafen.mobile.android.module.uploadlibrary.dialog.CommonDialogLoading;
import com.velvafen.mobile.android.module.uploadlibrary.net.BaseCallBack;
import com.velvafen.config.been.BaseResult;
import com.velvafen.mobile.android.module.uploadlibrary.pojo.SignInfoV2;
import com.velvafen.mobile.android.module.uploadlibrary.pojo.UploadQiNiuResult;
import com.velvafen.mobile.android.module.uploadlibrary.pojo.UploadUPaiResult;
import com.velvafen.mobile.android.module.uploadlibrary.util.Json;
import com.velvafen.mobile.android.module.uploadlibrary.util.Md5Utils;
import com.velvafen.mobile.android.module.uploadlibrary.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * One shared instance holds the host settings, so an init call changes the hosts for every later
 * upload in the process.
 */
public class UploadFileUtils {
    private static final String HASH_KEY = "Verification-Hash"; //签名头
    private static final String HASH_SALT = "YOUR_HASH_SALT"; // 签名盐值
    private static final String SIGN_V2_PARAM = "fileType"; //签名参数

    private static final String TYPE_JPG = "jpg";
    private static final String TYPE_MP4 = "mp4";
    private static final String TYPE_PNG = "png";
    private static final String TYPE_PDF = "pdf";
    private static final String TYPE_JPEG = "jpeg";

    private static final String NOT_SUPPORT_TYPE = "上传文件格式不正确，请重新拍摄";
    private static final String UPLOAD_ERROR_MSG = "上传文件失败，请重新拍摄";
    private static final String SIGN_ERROR_MSG = "获取上传签名失败";

    /**
     * Defaults to true, so signature requests go to the dev host until init(false) is called.
     */
    private Boolean mIsDebug = true;
    /**
     * When non-null it replaces every default host: the signature request goes to mHost +
     * "/file/signature/v2", Qiniu uploads to mHost + "/" and UpYun uploads to mHost + "/" +
     * bucket.
     */
    private String mHost; // 签名及上传服务地址，未配置时使用默认地址

    private static final String TAG = UploadFileUtils.class.getSimpleName();
    private static volatile UploadFileUtils instance;

    /**
     * Double-checked locking; because the field is volatile, a thread that skips the lock still
     * sees a fully constructed instance.
     */
    public static UploadFileUtils getInstance() {
        if (instance == null) {
            synchronized (UploadFileUtils.class) {
                if (instance == null) {
                    instance = new UploadFileUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point; the headers map is changed, because signAndUpload puts the hash header into it
     * before it sends the signature request.
     */
    public void getSignV2AndUpload(HashMap<String, String> headers, String path, final Activity nowActivity, final boolean needDialog, final UploadCallback uploadCallback) {
        String fileType = getPathFileType(path);
        // Takes the text after the last slash, e.g. "/sdcard/x.jpg" gives "x.jpg"; a path with no
        // slash gives lastIndexOf -1, plus 1 is 0, so the whole path is the name.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (!StringUtils.isEmpty(fileType)) {
            // The switch works only as a whitelist, because each case assigns back the same value.
            // The match is case-sensitive, so "photo.JPG" falls to default, becomes null and is
            // rejected.
            switch (fileType) {
                case TYPE_MP4:
                    fileType = TYPE_MP4;
                    break;
                case TYPE_JPG:
                    fileType = TYPE_JPG;
                    break;
                case TYPE_PNG:
                    fileType = TYPE_PNG;
                    break;
                case TYPE_JPEG:
                    fileType = TYPE_JPEG;
                    break;
                case TYPE_PDF:
                    fileType = TYPE_PDF;
                    break;
                default:
                    fileType = null;
                    break;
            }
            if (!TextUtils.isEmpty(fileType)) {
                signAndUpload(headers, path, fileName, fileType, nowActivity, needDialog, uploadCallback);
                return;
            }
        }

        // Reached for an empty extension and for any type outside the five above; in that case no
        // network request is made.
        uploadCallback.Fail(NOT_SUPPORT_TYPE);
        ToastUtils.showToastCenterAndDark(NOT_SUPPORT_TYPE);
    }

    /**
     * @param headers        申请签名自行附加参数
     * @param path           上传文件路径
     * @param fileName       获取上传文件名
     * @param fileType       获取上传文件类型
     * @param nowActivity    上传操作Activity
     * @param needDialog     是否需要对话框
     * @param uploadCallback 上传回调接口
     */
    private void signAndUpload(HashMap<String, String> headers, String path, String fileName, String fileType, final Activity nowActivity, boolean needDialog, UploadCallback uploadCallback) {

        String host = mIsDebug ? "http://sign-dev.upload-service.example/file/signature/v2":"https://sign.upload-service.example/file/signature/v2";
        if (mHost != null) host = mHost + "/file/signature/v2";

        // 对签名接口添加回调监听
        BaseCallBack.CallBack callback = new BaseCallBack.CallBack() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Timeout, refused connection and unresolved host share one network message; any
                // other exception gets the signature-failure toast.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
                    ToastUtils.showToastCenterAndDark("网络连接失败，请稍后再试");
                } else {
                    ToastUtils.showToastCenterAndDark(SIGN_ERROR_MSG);
                }
                // 请求上传签名失败，本次上传事件失败
                if (!TextUtils.isEmpty(e.getMessage())) {
                    // The exception text is preferred, and the fixed message is used only when
                    // that text is null or empty.
                    uploadCallback.Fail(e.getMessage());
                } else {
                    uploadCallback.Fail(SIGN_ERROR_MSG);
                }
            }

            @Override
            public void onFail(BaseResult baseResult) {
                    // The server's error text is shown even when empty, while the callback below
                    // falls back to SIGN_ERROR_MSG in that case.
                    ToastUtils.showToastCenterAndDark(baseResult.getErrorMsg());
                // 请求上传签名失败，本次上传事件失败
                if (!TextUtils.isEmpty(baseResult.getErrorMsg())) {
                    uploadCallback.Fail(baseResult.getErrorMsg());
                } else {
                    uploadCallback.Fail(SIGN_ERROR_MSG);
                }
            }

            @Override
            public void onSuccess(Object ret) {
                if (ret != null) {
                    // Expects ret to be a fastjson JSON value, which it converts into SignInfoV2;
                    // any other type would fail the cast.
                    SignInfoV2 signInfo = JSON.toJavaObject((JSON) ret, SignInfoV2.class);
                    if (mIsDebug) {
                        Log.d(TAG, signInfo.getQiniu().getUrl());
                    }
                    // A useful value of 0 or 1 selects Qiniu; any other value, such as 2, selects
                    // UpYun. Either upload runs only after the signature request succeeds.
                    if (signInfo.getUseful() == 1 || signInfo.getUseful() == 0) {// 先七牛
                        uploadToQiNiu(signInfo, nowActivity, signInfo.getQiniu().getUrl(), needDialog, uploadCallback, fileType);
                    } else { // 先又拍云
                        uploadToUP(signInfo, nowActivity, signInfo.getUpyun().getUrl(), needDialog, uploadCallback, fileType);
                    }
                } else {
                    ToastUtils.showToastCenterAndDark(SIGN_ERROR_MSG);
                    uploadCallback.Fail(SIGN_ERROR_MSG);
                }
            }

            // 获取上传签名成功，向七牛发起请求
            private void uploadToQiNiu(final SignInfoV2 signInfo, final Activity nowActivity, final String url, final boolean needDialog, final UploadCallback uploadCallback, final String type) {
                // The dialog is created before the request starts, so its cancel action can stop
                // this upload by its TAG; it is null when needDialog is false.
                final CommonDialogLoading dialog = getCommonDialogLoading(needDialog);
                OkHttpUtils.post()
                        .addFile("file", fileName, new File(path))
                        .url(mHost != null ? mHost + "/" : "https://upload.qiniu.com/")  //七牛表单上传地址
                        .addParams("key", signInfo.getQiniu().getKey())
                        .addParams("token", signInfo.getQiniu().getToken())
                        .tag(TAG)
                        .build()
                        .execute(new StringCallback() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void inProgress(final float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // Progress callbacks update the dialog's text view, so the update
                                // is posted to the UI thread.
                                ThreadUtils.runOnUiThread(() -> showProgress(dialog,needDialog, progress));
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The dialog is dismissed first on error, but nowActivity is left
                                // open, unlike in onResponse.
                                disMissDialog(dialog, needDialog);
                                if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
                                    ToastUtils.showToastCenterAndDark("网络连接失败，请稍后再试");
                                } else {
                                    ToastUtils.showToastCenterAndDark(UPLOAD_ERROR_MSG);
                                }
                                //七牛请求失败，认定上传失败
                                if (!TextUtils.isEmpty(e.getMessage())) {
                                    uploadCallback.Fail(e.getMessage());
                                } else {
                                    uploadCallback.Fail(UPLOAD_ERROR_MSG);
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                UploadQiNiuResult result = Json.fromJson(response, UploadQiNiuResult.class);
                                // Success is decided only by a non-empty key in Qiniu's reply; the
                                // URL reported to the caller comes from the signature response,
                                // not from this reply.
                                if (StringUtils.isEmpty(result.getKey())) {
                                    ToastUtils.showToastCenterAndDark(UPLOAD_ERROR_MSG);
                                    //七牛请求失败，认定上传失败
                                    uploadCallback.Fail(UPLOAD_ERROR_MSG);
                                } else {
                                    ToastUtils.showToastCenterAndDark("上传成功");
                                    //七牛请求成功，认定上传成功
                                    uploadCallback.Success(url, type, FileUtils.getLength(path), true);
                                }
                                // The dialog is dismissed and nowActivity is finished after either
                                // outcome of a completed response.
                                disMissDialog(dialog, needDialog);
                                //销毁前置Activity，包含对话框
                                if (nowActivity != null) nowActivity.finish();
                            }
                        });
            }

            // 获取上传签名成功，向又拍云发起请求
            private void uploadToUP(final SignInfoV2 signInfo, final Activity nowActivity, final String url, final boolean needDialog, final UploadCallback uploadCallback, final String type) {
                final CommonDialogLoading dialog = getCommonDialogLoading(needDialog);
                OkHttpUtils.post()
                        .addFile("file", fileName, new File(path)) //上传文件
                        .url((mHost != null ? mHost : "https://v0.api.upyun.com") + "/" + signInfo.getUpyun().getBucket()) //又拍云上传地址
                        .addParams("policy", signInfo.getUpyun().getPolicy()) //加密后的信息
                        .addParams("signature", signInfo.getUpyun().getSignature()) //加签后的信息
                        .tag(TAG)
                        .build()
                        .execute(new StringCallback() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void inProgress(final float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                ThreadUtils.runOnUiThread(() -> showProgress(dialog, needDialog, progress));
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                disMissDialog(dialog, needDialog);
                                if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
                                    ToastUtils.showToastCenterAndDark("网络连接失败，请稍后再试");
                                } else {
                                    ToastUtils.showToastCenterAndDark(UPLOAD_ERROR_MSG);
                                }
                                //又拍云请求失败，认定上传失败
                                if (!TextUtils.isEmpty(e.getMessage())) {
                                    uploadCallback.Fail(e.getMessage());
                                } else {
                                    uploadCallback.Fail(UPLOAD_ERROR_MSG);
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                UploadUPaiResult result = Json.fromJson(response, UploadUPaiResult.class);
                                // Here success is decided by a non-empty url in UpYun's reply, and
                                // Success is given isQiNiu false.
                                if (StringUtils.isEmpty(result.getUrl())) {
                                    ToastUtils.showToastCenterAndDark(UPLOAD_ERROR_MSG);
                                    //又拍请求失败，认定上传失败
                                    uploadCallback.Fail(UPLOAD_ERROR_MSG);
                                } else {
                                    ToastUtils.showToastCenterAndDark("上传成功");
                                    //又拍请求成功，认定上传成功
                                    uploadCallback.Success(url, type, FileUtils.getLength(path), false);
                                }
                                disMissDialog(dialog, needDialog);
                                //销毁前置Activity，包含对话框
                                if (nowActivity != null) nowActivity.finish();
                            }
                        });
            }

        };

        //文件类型与签名地址组合生成签名字串
        String hashCode = null;
        // The hash input is the encoded query plus the salt. For "jpg" the query is
        // "fileType=jpg", so the header value is the MD5 of "fileType=jpg" followed by HASH_SALT.
        HttpUrl httpUrl = HttpUrl.parse(host + "?" + SIGN_V2_PARAM + "=" + fileType);
        if (httpUrl != null) {
            hashCode = httpUrl.encodedQuery();
        }
        // If the URL cannot be parsed, the hash falls back to the MD5 of the salt alone rather
        // than failing.
        if (hashCode == null) {
            hashCode = "";
        }
        hashCode = hashCode + HASH_SALT;
        hashCode = Md5Utils.encryptMD5ToString(hashCode);
        headers.put(HASH_KEY, hashCode);

        //发起签名接口请求
        OkHttpUtils.get()
                .url(host)
                .addParams(SIGN_V2_PARAM, fileType) //文件格式类型
                .headers(headers) //签名头 HASH_KEY,HASH_SALT以及其他加签规则
                .tag(TAG) //请求标签
                .build()
                .execute(new BaseCallBack(callback));//添加回调
    }

    // 获取文件后缀名，根据后缀名判断文件格式
    private String getPathFileType(String fileType) {
        try {
            // Takes the text after the last dot of the last path segment. "/a/b.c/x.tar.gz" gives
            // "gz", and "/a/noext" gives "noext", which the whitelist then rejects.
            String[] path = fileType.substring(fileType.lastIndexOf("/") + 1).split("\\.");
            return path[path.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //显示文件上传进度
    private void showProgress(final CommonDialogLoading mDialog, final boolean needDialog, final float progress) {
        if (mDialog != null && needDialog && mDialog.getmProgress() != null) {
            // Truncates rather than rounds, e.g. progress 0.456 becomes 45.6, and the int cast
            // gives "45%".
            mDialog.getmProgress().setText(((int) (progress * 100)) + "%");
        }
    }

    @NonNull
    private synchronized CommonDialogLoading getCommonDialogLoading() {
        // Cancelling by TAG stops every request this class has in flight, because the signature
        // request and both uploads use the same tag.
        final Runnable cancelRun = new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.getInstance().cancelTag(TAG);
            }
        };
        // The dialog is attached to whichever activity is on top at this moment, which need not be
        // nowActivity.
        CommonDialogLoading mDialog = new CommonDialogLoading().init(ActivityUtils.getTopActivity(), cancelRun);
        mDialog.show();
        return mDialog;
    }

    @Nullable
    private synchronized CommonDialogLoading getCommonDialogLoading(boolean needDialog) {
        // Returns null when no dialog is wanted, and showProgress and disMissDialog check for null
        // before using it.
        return needDialog ? getCommonDialogLoading() : null;
    }

    private void disMissDialog(final CommonDialogLoading mDialog, boolean needDialog) {
        if (mDialog != null && needDialog) {
            mDialog.dismiss();
        }
    }

    public void init(Boolean isDeBug){
        this.mIsDebug = isDeBug;
    }

    /**
     * As init(isDeBug), and sends the signature request and both storage uploads to host instead of
     * the default hosts (null keeps the defaults).
     */
    public void init(Boolean isDeBug, String host){
        init(isDeBug);
        // The host is stored after the debug flag is set, so one call sets both for the next
        // upload.
        this.mHost = host;
    }

    public interface UploadCallback {
        /**
         * url comes from the signature response for the chosen service, size is the local file
         * length, and isQiNiu tells which service stored the file.
         */
        void Success(String url,String type, Long size, Boolean isQiNiu);

        void Fail(String errorMessage);
    }
}
