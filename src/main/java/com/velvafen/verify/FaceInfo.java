/*
 * Runs face verification through the identity-verification engine as a process-wide singleton.
 * checkVerity, or getToken after it fetches an access token over HTTP, leaves the request values
 * in fields and posts message 0 to a main-thread Handler. The handler builds the engine's JSON
 * parameters from those fields and starts verification. Each outcome the handler sees, either the
 * engine's parsed result or a local failure code from 100 to 103, reaches the caller through
 * VerifyCallback, and the engine is then released. The task counter lets only one verification run
 * at a time, and a lifecycle observer releases the engine and drops the context and callback when
 * the owning screen is destroyed.
 */
package com.velvafen.verify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.velvafen.verify.pojo.FaceBeen;
import com.selroza.risk.identity.verify.IdentityVerityEngine;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceInfo implements LifecycleEventObserver {

    private static final String TAG = "FaceInfo";
    /**
     * Created lazily in getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile FaceInfo instance = null;
    private static String preUri="https://facegw.jd.com/api/v1/verification/generateAccessToken";

    private String businessId;
    private int cfgTimeOut;
    private String token = "";
    private Context context;
    /**
     * 0 means idle. checkVerity raises it to 1, and the handler's failure path or the engine
     * callback brings it back to 0, so calls that arrive in between are dropped without any
     * callback.
     */
    private int task = 0;
    private VerifyCallback callback;

    private FaceInfo() {

    }

    /**
     * Registers this object only when the context is a LifecycleOwner, such as an AndroidX
     * activity; any other context gets no automatic release on destroy.
     */
    private void addLifecycle(Context context) {
        if (context instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner)context).getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        }
    }

    public static FaceInfo getInstance() {
        if (instance == null) {
            synchronized (FaceInfo.class) {
                if (instance == null) {
                    instance = new FaceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Requests an access token for businessId with the app name and key, stores it in token, then
     * triggers verification on the main thread; FaceInfo$1 wraps this call as a Runnable.
     */
    final void getToken() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appName", Common.APP_NAME);
            jsonObject.put("appAuthorityKey", Common.KEY);
            jsonObject.put("businessId", businessId);
            jsonObject.put("configType", "51");
            String accessTokenJsonStr = HttpManager.postJsonString(preUri, jsonObject.toString());
            String result = "";
            // An empty response leaves token as the empty string; otherwise the accessToken field
            // is used, and optString yields an empty string when that field is absent.
            if (!TextUtils.isEmpty(accessTokenJsonStr)) {
                JSONObject responseJson = new JSONObject(accessTokenJsonStr);
                result = responseJson.optString("result");
                result = responseJson.optString("accessToken");
            }

            token = result;
            // Posting through the main-looper handler moves the start of verification onto the
            // main thread, even when this method runs on a background thread.
            handler.obtainMessage(0, token).sendToTarget();
        } catch (Exception e) {
        }
    }

    /**
     * handleMessage reads businessId, token, cfgTimeOut, context and callback from the fields
     * rather than from msg.obj, so those fields must be set before message 0 is posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    addLifecycle(context);

                    JSONObject identityJsonObject = new JSONObject();
                    try {
                        JSONObject identityParams = new JSONObject();
                        identityParams.put("businessId", businessId);
                        identityParams.put("appName", Common.APP_NAME);
                        identityParams.put("appAuthorityKey", Common.KEY);
                        identityParams.put("verifyToken", token);
                        // The timeout is sent to the engine as a string; for example, a cfgTimeOut
                        // of 30 becomes "30".
                        JSONObject extentdJson = new JSONObject().put("configRequestTimeout",""+cfgTimeOut);
                        identityParams.put("extension",extentdJson);
                        identityJsonObject.put("IdentityParams", identityParams);
                        identityJsonObject.put("type", "51");
                    } catch (JSONException e) {
                        // If the parameters can't be built, the task ends here with code 100 and
                        // the engine is released, because checkIdentityVerity is never reached.
                        task--;
                        //参数异常
                        verifyCallback(new FaceBeen.FaceResult("100", "JD人脸参数异常", ""));
                        IdentityVerityEngine.getInstance().release();
                        return;
                    }
                    IdentityVerityEngine.getInstance().checkIdentityVerity(context, null, identityJsonObject.toString(),
                            (code, status, desc, resultBundle, data) -> {
                        // The engine callback frees the task slot first, then maps its data string
                        // to one result: the parsed result, 103 when parsing gives no
                        // IdentityCallBackResult, 101 when parsing throws, and 102 when data is
                        // empty.
                        task--;
                        //处理人脸识别SDK返回的数据
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                FaceBeen.FaceResult faceResult = JSON.parseObject(data, FaceBeen.class).getIdentityCallBackResult();
                                if (faceResult != null) {
                                    verifyCallback(faceResult);
                                } else {
                                    //code = 103, 转换异常
                                    verifyCallback(new FaceBeen.FaceResult("103", "JD人脸sdk数据转换异常", data));
                                }
                            } catch (Exception e) {
                                String ex = e.toString();
                                //code = 101, 解析异常
                                verifyCallback(new FaceBeen.FaceResult("101", "JD人脸sdk数据解析异常", "sdk返回数据：【" + data + "】-->Exception：" + ex));
                            }
                        } else {
                            //code=102 返回数据异常
                            verifyCallback(new FaceBeen.FaceResult("102", "JD人脸sdk返回数据异常", ""));
                        }
                        // Runs after every branch, so the engine is released before the next
                        // checkVerity starts.
                        IdentityVerityEngine.getInstance().release();
                    });
                    break;
            }
        }
    };

    /**
     * 调用人脸识别，传入带验证的token，返回人脸识别结果
     *
     * @param context
     * @param businessId
     * @param cfgTimeOut
     * @param token
     */
    public void checkVerity(Context context, String token,String businessId, int cfgTimeOut,VerifyCallback callback) {
        // A second call while a verification is pending returns without calling its callback.
        if(task!=0){
            return;
        }
        task++;

        this.context = new WeakReference<>(context).get();
        this.callback=callback;
        this.businessId = businessId;
        this.token=token;
        this.cfgTimeOut = cfgTimeOut;
        TextUtils.isEmpty(token);
        // The stored token goes straight to the handler, so no token request is made on this path.
        handler.obtainMessage(0, this.token).sendToTarget();

    }

    /**
     * Called on ON_DESTROY; clearing the callback makes verifyCallback drop any result that
     * arrives later.
     */
    private void release() {
        IdentityVerityEngine.getInstance().release();
        this.context=null;
        this.callback=null;
    }

    /**
     * Null-checked because release may have cleared the callback before the engine answers.
     */
    private void verifyCallback(FaceBeen.FaceResult faceResult) {
        if(callback!=null){
            callback.onResult(faceResult);
        }
    }
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event){
            case ON_DESTROY:
                release();
                break;
        }
    }
}
