/*
 * Shows the ID card fields read from front and back scans, lets the user edit them, sends them to
 * a server for verification, optionally follows with a face verification, and reports the outcome
 * when the screen is destroyed. start() packs the two OCR JSON strings as Base64 extras. onCreate
 * decodes and parses them, and fillFields puts them into the editors. The confirm button runs
 * submitInfo, then verifyInfo, and the callbacks set verifyPassed, resultCode and messageBuilder
 * before finish(). onDestroy builds and dispatches the result unless retaking was set first, which
 * every path that leaves for another screen does.
 */
package com.jd.idcard.ui.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jd.idcard.AppConfig;
import com.jd.idcard.IDUtil;
import com.jd.idcard.R;
import com.jd.idcard.api.IdCardVerifier;
import com.jd.idcard.tracker.TrackerReporter;
import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.entity.OcrResult;
import com.jd.idcard.ui.dialogs.MessageDialog;
import com.jd.idcard.ui.dialogs.ToastDialog;
import com.selroza.risk.jdcn.common.network.httpclient.INetworkCallback;
import com.selroza.risk.jdcn.common.utils.FsBaseInfoUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own three buttons, so onClick tells them apart by view id.
 */
public class IDConfirmPageActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "IDConfirmPageActivity";

    /**
     * Filled from the parsed OCR JSON and read back twice: trimmed at submit time, and untrimmed
     * in onDestroy for editCardInfo.
     */
    private EditText et_name, et_address, et_nation, et_idcard, et_organs, et_expiration;

    /**
     * Stays null when the extras are missing or fail to decode or parse; fillFields then leaves
     * the editors empty.
     */
    private JSONObject frontJson;
    private JSONObject backJson;
    /**
     * Starts empty. submitInfo replaces it with both raw OCR payloads, a passed face check
     * replaces it with the face response data, and onDestroy adds editCardInfo to whichever object
     * it holds.
     */
    private JSONObject resultJson = new JSONObject();
    private String token;
    private IDCardParams params;

    /**
     * Baselines for isInfoChanged; nation, ID number and expiration are not kept, so edits to them
     * never count as modified.
     */
    private String originalName, originalAddress, originalOrgans;

    /**
     * Posted with a 2000 ms delay after error toasts; RetryHandler only dismisses the dialogs when
     * it arrives.
     */
    private static final int MSG_RETRY = 0x0010;
    private RetryHandler handler;

    private ToastDialog toastDialog;
    private MessageDialog dialog;

    /**
     * Set from the server code. onDestroy turns it into 1 when not passed and 0 when passed for
     * AppConfig.putResultInfo.
     */
    private boolean verifyPassed = false;
    /**
     * Set before every finish() that hands control to the scanner or the result page, so onDestroy
     * skips dispatching a result.
     */
    private boolean retaking = false;
    /**
     * Collects network error text and server messages for the reported result; submitInfo clears
     * it at the start of each attempt.
     */
    private StringBuilder messageBuilder = new StringBuilder();
    /**
     * Chooses the tracking label, "ocr_modify" or "ocr_confirm", for the request, pass and reject
     * events of the current attempt.
     */
    private boolean modified = false;
    /**
     * Stays STATUS_FAILED unless a verification explicitly passes, so closing the page any other
     * way reports failure.
     */
    private int resultCode = STATUS_FAILED;
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_PASSED = 1;

    /**
     * 传入待验证的信息
     *
     * @param context
     * @param params    配置项
     * @param ocrResult 识别的结果
     */
    public static void start(Context context, @NonNull IDCardParams params, @NonNull OcrResult ocrResult) {
        // 参数校验
        if (ocrResult.frontInfo == null || ocrResult.backInfo == null) {
            // With either side missing, no activity starts at all, so no result is dispatched from
            // here.
            JDCNLogUtils.d(TAG, "ocr result is wrong, can not start IDConfirmPageActivity!");
            return;
        }

        try {
            // The UTF-8 bytes are Base64 encoded for the extras. onCreate reverses this with
            // Base64.decode and new String, which uses Android's default UTF-8 charset.
            String frontText = new String(Base64.encode(ocrResult.frontInfo.getBytes("utf-8"), Base64.DEFAULT));
            String backText = new String(Base64.encode(ocrResult.backInfo.getBytes("utf-8"), Base64.DEFAULT));

            Intent intent = new Intent(context, IDConfirmPageActivity.class);
            intent.putExtra("init_params", params);
            intent.putExtra("idcardFront", frontText);
            intent.putExtra("idcardback", backText);
            intent.putExtra("token", ocrResult.verifyToken);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException ignored) {
            // 不可能发生
        }
    }

    @Override
    public void onBackPressed() {
        // System back acts like the back button: it returns to the scanner without dispatching a
        // result.
        retake();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ib_confirm == id) {
            submitInfo();
        } else if (R.id.back == id) {
            retake();
        } else if (R.id.ib_retry == id) {
            // Must be set before finish(), because onDestroy checks it to skip the result dispatch
            // when the user rescans.
            retaking = true;
            dismissDialogs();
            finish();
            IDCardScannerActivity.start(this, params);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_page);

        // Created first because onDestroy always calls removeCallbacksAndMessages on it, even if
        // the rest of setup returns early.
        handler = new RetryHandler(this);
        //修改状态栏字体颜色
        if (FsBaseInfoUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the status bar white and requests dark status-bar icons so they stay visible
            // on it.
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        this.retaking = false;
        et_name = findViewById(R.id.et_name);
        et_address = findViewById(R.id.et_address);
        et_nation = findViewById(R.id.et_nation);
        et_idcard = findViewById(R.id.et_idcard);
        et_organs = findViewById(R.id.et_organs);
        et_expiration = findViewById(R.id.et_expiration);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ib_confirm).setOnClickListener(this);
        findViewById(R.id.ib_retry).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            params = (IDCardParams) bundle.getSerializable("init_params");
            try {
                String idcardFront = bundle.getString("idcardFront");
                String idcardback = bundle.getString("idcardback");
                // Returning here exits onCreate itself, so fillFields and the "enter" tracking
                // event are both skipped and the editors stay empty.
                if (TextUtils.isEmpty(idcardback) || TextUtils.isEmpty(idcardFront)) {
                    return;
                }
                idcardFront = new String(Base64.decode(idcardFront, Base64.DEFAULT));
                idcardback = new String(Base64.decode(idcardback, Base64.DEFAULT));
                token = bundle.getString("token");
                frontJson = new JSONObject(idcardFront);
                backJson = new JSONObject(idcardback);
            } catch (Exception e) {
                JDCNLogUtils.d("idcard", e.getMessage());
            }
            fillFields();
        }

        //埋点
        LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
        // The "enter" event is sent with an empty extra-values map.
        TrackerReporter.track(getApplicationContext(), "enter", "ocr_confirm", params, ids);
    }

    @Override
    public void onDestroy() {
        // Open dialogs are closed before the window goes away; the references are cleared so later
        // code sees no dialog.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
            toastDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Drops any pending MSG_RETRY so the handler does not touch dialogs after destruction.
        handler.removeCallbacksAndMessages(null);
        // Reached when the page closes without a rescan or result page, for example after a pass,
        // the exit dialog, no retries left, or the system closing it.
        if (!retaking) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("idCard_Addr", et_address.getText().toString());
                jsonObject.put("idCard_Name", et_name.getText().toString());
                jsonObject.put("idCard_No", et_idcard.getText().toString());
                jsonObject.put("issuingAuthority", et_organs.getText().toString());
                jsonObject.put("validDate", et_expiration.getText().toString());
                jsonObject.put("idCard_Nation", et_nation.getText().toString());
                resultJson.put("editCardInfo", jsonObject);
            } catch (JSONException e) {
                JDCNLogUtils.d("idcard", e.getMessage());
            }
            // The callback bundle is built from resultJson, which by now holds editCardInfo, plus
            // resultCode and the plaintext setting from params.
            Bundle bundle = IDUtil.getCallbackJson(getApplicationContext(), resultJson, resultCode, params.isNeedPlaintext());
            AppConfig.putResultInfo(!verifyPassed ? 1 : 0, messageBuilder.toString(), token, params.getRetryCount(), bundle);
            AppConfig.dispatchResult(bundle, this, params);
        }

        super.onDestroy();
    }

    public void fillFields() {
        // Both payloads must have parsed. The expected shape is {"data":{"idCardOcrInfo":{...}}}
        // for the front and {"data":{"idCardBackInfo":{...}}} for the back.
        if (frontJson == null || backJson == null) return;
        // 正面
        JSONObject front = frontJson.optJSONObject("data");
        if (front != null) {
            JSONObject cardInfo = front.optJSONObject("idCardOcrInfo");
            if (cardInfo != null) {
                // optString yields "" for a missing key, so the editor shows empty text and the
                // baseline becomes "" rather than null.
                originalName = cardInfo.optString("idCard_Name");
                et_name.setText(originalName);
                originalAddress = cardInfo.optString("idCard_Addr");
                et_address.setText(originalAddress);
                String idNum = cardInfo.optString("idCard_No");
                et_idcard.setText(idNum);
                String idNation = cardInfo.optString("idCard_Nation");
                et_nation.setText(idNation);
            }
        }
        // 反面
        JSONObject back = backJson.optJSONObject("data");
        if (back != null) {
            JSONObject cardInfo = back.optJSONObject("idCardBackInfo");
            if (cardInfo != null) {
                originalOrgans = cardInfo.optString("issuingAuthority");
                et_organs.setText(originalOrgans);
                String expirDate = cardInfo.optString("validDate");
                et_expiration.setText(expirDate);
            }
        }
    }

    /**
     * 提交验证身份信息
     */
    private void submitInfo() {
        // Each attempt resets resultJson to the raw OCR payloads, so a failed or interrupted
        // attempt reports them rather than an older face response.
        JSONObject result = new JSONObject();
        try {
            result.put("idcardFront", frontJson);
            result.put("idcardback", backJson);
        } catch (JSONException e) {
            JDCNLogUtils.d("idcard", e.getMessage());
        }
        resultJson = result;
        // Clears messages from earlier attempts so the reported text describes only the latest
        // one.
        messageBuilder.setLength(0);

        // The loading toast stays up until a callback replaces or dismisses it, because showToast
        // and dismissDialogs share the same toastDialog field.
        showToast(getString(R.string.idcard_loading), null, 1);
        String idCard = et_idcard.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String expiration = et_expiration.getText().toString().trim();
        String organs = et_organs.getText().toString().trim();
        String idNation = et_nation.getText().toString().trim();

        // Trimmed values are compared with untrimmed baselines. For example, an OCR name "Li "
        // submitted unchanged becomes "Li" and counts as modified.
        modified = isInfoChanged(name, organs, address);
        LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
        TrackerReporter.track(getApplicationContext(), "request", modified ? "ocr_modify" : "ocr_confirm", params, ids);

        verifyInfo(idCard, name, address, expiration, idNation, organs);
    }

    private boolean isInfoChanged(String name, String organs, String address) {
        // TextUtils.equals treats two nulls as equal but null and "" as different. If fillFields
        // never ran, the baselines are null, empty editors give "", and the result is modified.
        return !TextUtils.equals(name, originalName)
                || !TextUtils.equals(originalOrgans, organs)
                || !TextUtils.equals(address, originalAddress);
    }

    /**
     * 向服务端校验证件信息
     */
    private void verifyInfo(final String idCard, final String name, final String address,
                            final String expiration, final String idNation, final String organs) {
        try {
            // Sex is not an editor field; it is read from the front OCR payload. When frontJson is
            // null this throws, and the outer catch shows the network error toast.
            JSONObject frontData = frontJson.optJSONObject("data");
            JSONObject frontInfo = frontData == null ? null : frontData.optJSONObject("idCardOcrInfo");
            String sex = frontInfo == null ? "" : frontInfo.optString("idCard_Sex");

            IdCardVerifier.verifyIdCardInfo(getApplicationContext(),
                    params, token, name, idCard,
                    idNation, sex, address, expiration, organs, new INetworkCallback() {
                        @Override
                        public void networkError(int type, int subType, String errCode) {
                            // Responses that arrive after the activity is destroyed are ignored,
                            // so they change no state and show no UI.
                            if (IDUtil.activityDestroyed(IDConfirmPageActivity.this)) return;
                            messageBuilder.append("网络错误：").append(errCode);
                            // The user stays on the page. The error toast is dismissed two seconds
                            // later and the attempt is tracked as rejected with code 10002.
                            showNetworkError();
                            LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                            ids.put("Code", 10002);
                            TrackerReporter.track(getApplicationContext(), "reject", modified ? "ocr_modify" : "ocr_confirm", params, ids);
                        }

                        @Override
                        public void networkResponse(int type, Object data) {
                            if (IDUtil.activityDestroyed(IDConfirmPageActivity.this)) return;
                            String verifyId = null;
                            String promptMsg = null;
                            int code;
                            String msg;
                            try {
                                JSONObject res = new JSONObject((String) data);
                                // A missing code reads as -1, so a response without one counts as
                                // failed.
                                code = res.optInt("code", -1);
                                msg = res.optString("msg", "");
                                verifyPassed = code == 0;
                                JSONObject dataJson = res.optJSONObject("data");
                                if (dataJson != null) {
                                    verifyId = dataJson.optString("verifyId", "");
                                    promptMsg = dataJson.optString("showMessage", "");
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is handled like a network error,
                                // but appends no message and sends no tracking event.
                                dismissDialogs();
                                showToast(getString(R.string.idcard_network_error), null, 3);
                                handler.sendEmptyMessageDelayed(MSG_RETRY, 2000);
                                return;
                            }

                            if (verifyPassed) {
                                LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                                ids.put("serverVerifyid", verifyId);
                                TrackerReporter.track(getApplicationContext(), "pass", modified ? "ocr_modify" : "ocr_confirm", params, ids);

                                // Check type 3 hands off to verifyFace before resultCode is set,
                                // so the face result decides it; the return skips finish().
                                if (params.getOcrCheckType() == 3) { // 需要人脸识别
                                    verifyFace();
                                    return;
                                }
                                // Falls through to dismissDialogs and finish(), and onDestroy then
                                // dispatches the passed result.
                                resultCode = STATUS_PASSED;

                            } else {
                                resultCode = STATUS_FAILED;
                                messageBuilder.append(msg);
                                LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                                ids.put("Code", code);
                                ids.put("serverVerifyid", verifyId);
                                TrackerReporter.track(getApplicationContext(), "reject", modified ? "ocr_modify" : "ocr_confirm", params, ids);
                                // Code 1160 shows a dialog that cannot be cancelled; its button
                                // finishes the page, which reports STATUS_FAILED.
                                if (1160 == code) {//请返回上层重试
                                    showExitDialog(TextUtils.isEmpty(promptMsg) ? "校验失败，请返回上层重试" : promptMsg);
                                    return;
                                }
                                // When a retry is allowed, the dialog only closes and the user
                                // stays to edit and resubmit. Otherwise a note is appended and the
                                // page finishes with a failure.
                                if (AppConfig.canTryAgain()) {
                                    showRetryDialog(TextUtils.isEmpty(promptMsg) ? "身份信息验证失败，请确保本人操作" : promptMsg);
                                    return;
                                }
                                messageBuilder.append("没有重试次数");
                            }
                            dismissDialogs();
                            finish();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request, including a null frontJson,
            // and shows the same auto-dismissing error toast.
            JDCNLogUtils.d("idcard", e.getMessage());
            showNetworkError();
        }
    }

    /**
     * Sends only the trimmed name and ID number with the token; other edits do not reach this
     * request.
     */
    private void verifyFace() {
        String idCard = et_idcard.getText().toString().trim();
        String name = et_name.getText().toString().trim();

        try {
            IdCardVerifier.verifyFace(this, token, params, name, idCard, new INetworkCallback() {
                @Override
                public void networkError(int type, int subType, String errCode) {
                    if (IDUtil.activityDestroyed(IDConfirmPageActivity.this)) return;
                    messageBuilder.append("网络错误：").append(errCode);
                    showNetworkError();
                    LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                    ids.put("Code", 10002);
                    TrackerReporter.track(getApplicationContext(), "reject", "ocr_faceVerify", params, ids);
                }

                @Override
                public void networkResponse(int type, Object data) {
                    if (IDUtil.activityDestroyed(IDConfirmPageActivity.this)) return;
                    // 10003 is the code tracked when the response has no data object or fails to
                    // parse; otherwise it is replaced by the server code.
                    int code = 10003;
                    verifyPassed = false;
                    String verifyId = null;
                    try {
                        JSONObject json = new JSONObject((String) data);
                        // With no fallback given, optInt returns 0 when code is absent, and 0 is
                        // what this method treats as passed.
                        int resCode = json.optInt("code");
                        String msg = json.optString("msg");
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            verifyId = dataJson.optString("verifyId", "");
                            // The prompt key here is "promptMsg", while verifyInfo reads
                            // "showMessage".
                            String promptMsg = dataJson.optString("promptMsg", "");
                            dismissDialogs();
                            verifyPassed = (resCode == 0);
                            if (params.isShowResultPage()) {
                                // The result page takes over reporting, so retaking suppresses
                                // this page's dispatch; it receives the pass flag and the raw data
                                // JSON.
                                retaking = true;
                                dismissDialogs();
                                finish();
                                IDResultPageActivity.start(IDConfirmPageActivity.this, verifyPassed, dataJson.toString(), params);
                            } else {
                                if (!verifyPassed) {
                                    resultCode = STATUS_FAILED;
                                    messageBuilder.append(msg);
                                    if (1160 == resCode) {//请返回上层重试
                                        showExitDialog(TextUtils.isEmpty(promptMsg) ? "校验失败，请返回上层重试" : promptMsg);
                                    } else {
                                        if (AppConfig.canTryAgain()) {
                                            showRetryDialog(TextUtils.isEmpty(promptMsg) ? "身份信息验证失败，请确保本人操作" : promptMsg);
                                        } else {
                                            dismissDialogs();
                                            finish();
                                        }
                                    }
                                } else {
                                    // On success the dispatched result carries the face response
                                    // data instead of the OCR payloads; onDestroy still adds
                                    // editCardInfo.
                                    resultJson = dataJson;
                                    resultCode = STATUS_PASSED;
                                    dismissDialogs();
                                    finish();
                                }
                            }
                            code = resCode;
                        } else {
                            // Without a data object the error toast is shown but no MSG_RETRY is
                            // queued, so it stays until another dialog call dismisses it.
                            showToast(getString(R.string.idcard_network_error), null, 3);
                        }
                    } catch (JSONException e) {
                        messageBuilder.append("网络错误：").append(e.getMessage());
                        showNetworkError();
                    }

                    // Tracking runs after every branch, including the ones that called finish(),
                    // because finish() does not stop this method.
                    if (verifyPassed) {
                        LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                        ids.put("serverVerifyid", verifyId);
                        TrackerReporter.track(getApplicationContext(), "pass", "ocr_faceVerify", params, ids);
                    } else {
                        LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                        ids.put("serverVerifyid", verifyId);
                        ids.put("Code", code);
                        TrackerReporter.track(getApplicationContext(), "reject", "ocr_faceVerify", params, ids);
                    }
                }
            });
        } catch (JSONException e) {
            // Covers a JSONException from building the request, handled like a network error.
            JDCNLogUtils.d("idcard", e.getMessage());
            showNetworkError();
        }
    }

    private void retake() {
        // Set before finish() because onDestroy runs later and checks it; the scanner restarts
        // with the same params.
        retaking = true;
        dismissDialogs();
        finish();
        IDCardScannerActivity.start(this, params);
    }

    private void showNetworkError() {
        showToast(getString(R.string.idcard_network_error), null, 3);
        // The two-second MSG_RETRY only closes the toast; nothing is resubmitted automatically.
        handler.sendEmptyMessageDelayed(MSG_RETRY, 2000);
    }

    private void showExitDialog(String msg) {
        // The destroyed check comes after dismissing, so a late call clears old dialogs but never
        // shows a new one on a dead window.
        dismissDialogs();
        if (IDUtil.activityDestroyed(this)) return;
        dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        // Neither back nor outside taps close this dialog, so the button, which finishes the page,
        // is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(R.color.idcard_dlg_blue, com.jd.idcard.R.string.idcard_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void showRetryDialog(String msg) {
        dismissDialogs();
        if (IDUtil.activityDestroyed(this)) return;
        dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        // This dialog keeps the default cancel behavior. The button only tracks "try_again" and
        // closes it, leaving the form for another submit.
        dialog.setButton(R.color.idcard_dlg_blue, com.jd.idcard.R.string.idcard_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedHashMap<String, Object> ids = new LinkedHashMap<>();
                TrackerReporter.track(IDConfirmPageActivity.this, "try_again", "ocr", params, ids);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showToast(String msg, String second, int status) {
        dismissDialogs();
        // Usually a new ToastDialog, because the dismissDialogs call above nulls the field
        // whenever the toast was showing.
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, false);
        }
        if (TextUtils.isEmpty(second)) {
            toastDialog.setMessage(msg, status);
        } else {
            toastDialog.setMessage(msg, second, status);
        }
        // The message is set even when the activity is destroyed; only show() is skipped.
        if (IDUtil.activityDestroyed(this)) return;
        toastDialog.show();
    }

    private void dismissDialogs() {
        // A dialog that is not showing, or a destroyed activity, keeps its reference, so showToast
        // can reuse that instance.
        if (toastDialog != null && toastDialog.isShowing() && !IDUtil.activityDestroyed(this)) {
            toastDialog.dismiss();
            toastDialog = null;
        }
        if (dialog != null && dialog.isShowing() && !IDUtil.activityDestroyed(this)) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static and holding only a weak reference, so a delayed MSG_RETRY does not keep a finished
     * activity in memory.
     */
    public static class RetryHandler extends Handler {

        private WeakReference<IDConfirmPageActivity> activityRef;

        public RetryHandler(IDConfirmPageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IDConfirmPageActivity activity = activityRef.get();
            // Does nothing once the activity has been collected or for any message other than
            // MSG_RETRY.
            if (activity != null && msg.what == MSG_RETRY) {
                activity.dismissDialogs();
            }
        }
    }
}
