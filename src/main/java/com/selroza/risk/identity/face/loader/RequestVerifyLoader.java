/*
 * Builds the verify request on a loader thread. It snapshots the captured face, action and colour
 * images from IntentMemoryData and Base64-encodes them into a JSON body. It then encodes that body
 * through the security channel, posts it with the app fields, and decodes the reply. The result
 * Bundle holds either the parsed result or an error code and message; each failed step returns
 * early with its own code. The first result is cached, so a restarted loader delivers it again
 * instead of posting a second time.
 */
package com.selroza.risk.identity.face.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.loader.content.AsyncTaskLoader;

import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.network.FsHttpManager;
import com.selroza.risk.jdcn.common.utils.FsGsonUtil;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;
import com.selroza.risk.jdcn.security.FsSecurityChannelUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the captured images of the session to the verify server (through the security channel) and
 * loads its answer: "resultDecrypt" (IdentityResultIn) or "err_code" and "err_msg".
 */
public class RequestVerifyLoader extends AsyncTaskLoader<Bundle> {
    static final String VERIFY_URL = "https://config.service.example/f/securityVerify";
    private final IdentitySdkParams params;
    /**
     * The last delivered result. Once it is set, onStartLoading never posts again for this loader.
     */
    private Bundle cachedResult;

    public RequestVerifyLoader(Context context, IdentitySdkParams params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onStartLoading() {
        // A restarted loader lands here and gets the earlier answer without a second request.
        if (cachedResult != null) {
            deliverResult(cachedResult);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Bundle data) {
        // Caching here catches both fresh results from loadInBackground and redelivered ones.
        cachedResult = data;
        super.deliverResult(data);
    }

    @Override
    public Bundle loadInBackground() {
        Bundle result = new Bundle();
        try {
            JSONObject data = new JSONObject();
            data.put("verifyToken", params.getVerifyToken());
            data.put("sessionId", params.getSessionId());
            data.put("userId", params.getUserId());
            data.put("verifyType", params.getVerify_type());
            data.put("nolight", params.isNolight());
            // Each list is copied while holding its lock, and only the copy is encoded, so the
            // body reflects each list as it was at that moment.
            List<byte[]> faces = copy(IntentMemoryData.faceCheckListBytes);
            List<byte[]> actions = copy(IntentMemoryData.faceActivityListBytes);
            // The first face image is also sent on its own as faceImg. With no face images that
            // key is left out, while faceImgList is still sent empty.
            if (!faces.isEmpty()) {
                data.put("faceImg", base64(faces.get(0)));
            }
            data.put("faceImgList", base64List(faces));
            data.put("actionImgList", base64List(actions));
            data.put("colorfulImgList", base64List(copy(IntentMemoryData.colorfulBytes)));
            data.put("colorfulStrList", new JSONArray(copy(IntentMemoryData.colorfulStrList)));
            // Optional images and the security code are sent only when set; null leaves the key
            // out entirely.
            putIfSet(data, "resizeImg", IntentMemoryData.resizeImg);
            putIfSet(data, "exposureImg", IntentMemoryData.faceExposureImgBytes);
            putIfSet(data, "securityCode", IntentMemoryData.securityCode);

            byte[] encoded = FsSecurityChannelUtils.encodeDataToServer(getContext().getApplicationContext(), data.toString());
            // Error codes: -2 when encoding fails, -3 when decoding fails, -1 for no reply or any
            // exception, otherwise the server's own non-zero code with its msg.
            if (encoded == null) {
                return error(result, -2, "encode failed");
            }
            JSONObject post = new JSONObject();
            post.put("appName", params.getAppName());
            post.put("appAuthorityKey", params.getAppAuthorityKey());
            post.put("businessId", params.getBusinessId());
            post.put("data", new String(encoded));
            String response = FsHttpManager.postJsonString(VERIFY_URL, post.toString(), false, 10, 10, 10);
            if (TextUtils.isEmpty(response)) {
                return error(result, -1, "network error");
            }
            JSONObject json = new JSONObject(response);
            // A reply with no code counts as -1, so it is reported as an error with that code.
            if (json.optInt("code", -1) != 0) {
                return error(result, json.optInt("code", -1), json.optString("msg"));
            }
            // Only the data field is decoded, and its text is parsed as JSON into
            // IdentityResultIn.
            byte[] decoded = FsSecurityChannelUtils.decodeDataFromServer(getContext().getApplicationContext(), json.optString("data"));
            if (decoded == null) {
                return error(result, -3, "decode failed");
            }
            result.putSerializable("resultDecrypt", FsGsonUtil.gsonToBean(new String(decoded), IdentityResultIn.class));
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "RequestVerifyLoader", e);
            // Any exception from building, posting or parsing ends as err_code -1, with the
            // exception text as the message.
            error(result, -1, e.toString());
        }
        return result;
    }

    /**
     * Writes both error keys into the given bundle and returns it, so a caller can return in one
     * step.
     */
    private static Bundle error(Bundle bundle, int code, String msg) {
        bundle.putInt("err_code", code);
        bundle.putString("err_msg", msg);
        return bundle;
    }

    /**
     * Locks on the list itself, so writers must lock the same list for the copy to see a
     * consistent state.
     */
    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /**
     * NO_WRAP keeps each image free of line breaks inside the JSON string.
     */
    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static JSONArray base64List(List<byte[]> list) {
        JSONArray array = new JSONArray();
        for (byte[] b : list) {
            array.put(base64(b));
        }
        return array;
    }

    private static void putIfSet(JSONObject o, String key, byte[] value) throws Exception {
        if (value != null) {
            o.put(key, base64(value));
        }
    }
}
