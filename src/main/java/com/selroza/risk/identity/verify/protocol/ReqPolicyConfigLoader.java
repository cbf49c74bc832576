/*
 * Fetches the verification SDK's policy configuration from the config service on a background
 * thread and returns it in a Bundle. requestPolicyConfig reads the request parameters from the
 * input Bundle and builds a JSON body with the app identity, a biometric SDK token, device details
 * and the verify token. It encrypts that body with FsSecurityChannelUtils and posts it next to the
 * app identity fields. A code 0 reply is decrypted and its inner data parsed into a
 * PolicyConfigForServer; any other code parses the reply's data field as it is. An exception
 * yields code -1 and a fs_risk_network_warn tracking event.
 */
package com.selroza.risk.identity.verify.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.selroza.risk.identity.verify.IdentityVerityEngine;
import com.selroza.risk.identity.verify.bean.GetPolicyConfigReqParams;
import com.selroza.risk.identity.verify.bean.PolicyConfigForServer;
import com.selroza.risk.identity.verify.tracker.IdentityTracker;
import com.selroza.risk.jdcn.common.network.FsHttpManager;
import com.selroza.risk.jdcn.common.utils.FsBaseInfoUtils;
import com.selroza.risk.jdcn.common.utils.FsBiometricTokenGetUtil;
import com.selroza.risk.jdcn.common.utils.FsGsonUtil;
import com.selroza.risk.jdcn.common.utils.PhoneInfoUtil;
import com.selroza.risk.jdcn.security.FsSecurityChannelUtils;

import org.json.JSONObject;

/**
 * A raw AsyncTaskLoader whose result object is the Bundle built by requestPolicyConfig, holding
 * "code" and, when available, "policy_config".
 */
public class ReqPolicyConfigLoader extends AsyncTaskLoader {

    private Bundle reqBundle;

    public ReqPolicyConfigLoader(Context context, Bundle reqBundle) {
        super(context);
        this.reqBundle = reqBundle;
        // Calling forceLoad in the constructor starts the background request as soon as the loader
        // is created.
        forceLoad();
    }

    @Override
    public Bundle loadInBackground() {
        // Runs on the loader's worker thread, so the network call below never runs on the main
        // thread; getContext() is the Loader's stored application context.
        return requestPolicyConfig(getContext(), reqBundle);
    }

    public Bundle requestPolicyConfig(Context context, Bundle reqBundel) {

        Bundle resultBundle = new Bundle();
        // A null input returns an empty Bundle with no "code" key, so callers must handle a
        // missing code as well as -1.
        if (reqBundel == null) {
            return resultBundle;
        }
        // If the key is absent, reqParams is null and the first getter below throws; the outer
        // catch turns that into code -1.
        GetPolicyConfigReqParams reqParams = (GetPolicyConfigReqParams) reqBundel
                .getSerializable("GetPolicyConfigReqParams");

        String result = "";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", reqParams.getAppName());
            jsonObject.put("appAuthorityKey", reqParams.getAppAuthorityKey());
            jsonObject.put("businessId", reqParams.getBusinessId());


            jsonObject.put("configType", "verificationSDK");


            JSONObject deviceInfoJsonInfo = null;
            // org.json's put with a null value removes the key, so deviceInfo stays out of the
            // body unless PhoneInfoUtil returns an object further down.
            jsonObject.put("deviceInfo", deviceInfoJsonInfo);
           //添加sdktoken
            String sdkToken;
            // The token is built from the business id and the engine's user id; an empty token or
            // any exception is replaced by a marker string, so the body always carries sdkToken.
            try {
                sdkToken = FsBiometricTokenGetUtil.buildBiometricToken(context,
                        reqParams.getBusinessId(),
                        IdentityVerityEngine.getInstance().getIdentitySdkParams().getUserId());
                if (TextUtils.isEmpty(sdkToken)) {
                    sdkToken = "BiometricManagerError";
                }
            } catch (Exception e) {
                e.printStackTrace();
                sdkToken = "BiometricManagerException";
            }
            jsonObject.put("sdkToken",sdkToken);
            JSONObject extraJsonObject = new JSONObject();
            extraJsonObject.put("verificationSDK", "verification_sdk");
            extraJsonObject.put("verificationSDKVersion", "1.6.02");
            extraJsonObject.put("token",
                    reqParams.getVerifyToken());

            //手机硬件
            deviceInfoJsonInfo = PhoneInfoUtil.getPhoneInfo(context).toJson();
            // Device info is enriched with SDK name and version, model, platform, API level,
            // manufacturer and host package before it replaces the absent deviceInfo entry.
            if (deviceInfoJsonInfo != null) {
                deviceInfoJsonInfo.put("sdkName", "verification_sdk");
                deviceInfoJsonInfo.put("sdkVersion", "1.6.02");
                deviceInfoJsonInfo.put("phoneModel", FsBaseInfoUtils.getModel());
                deviceInfoJsonInfo.put("platform", "android");
                deviceInfoJsonInfo.put("androidSdkVersion", FsBaseInfoUtils.getAndroidSDKVersion());
                deviceInfoJsonInfo.put("androidManufacturer", FsBaseInfoUtils.getManufacture());
                deviceInfoJsonInfo.put("appPackageName", context.getPackageName());
                jsonObject.put("deviceInfo", deviceInfoJsonInfo);
            }
            jsonObject.put("extra", extraJsonObject);


            // The entire body is encrypted; if encryption returns null nothing is sent and the
            // Bundle is returned with no code.
            byte[] dataBytes = FsSecurityChannelUtils.encodeDataToServer(context.getApplicationContext(),
                    jsonObject.toString());

            if (dataBytes != null) {
                //已经加密后的data
                String data = new String(dataBytes);
                // The outer body repeats appName, appAuthorityKey and businessId beside the
                // encrypted data string.
                JSONObject postJson = new JSONObject();
                postJson.put("appName",
                        reqParams.getAppName());
                postJson.put("appAuthorityKey",
                        reqParams.getAppAuthorityKey());
                postJson.put("businessId",
                        reqParams.getBusinessId());
                postJson.put("data", data);

                // Defaults to 10 and is overridden only by an Extension value above 5: 8 gives 8,
                // while 3 or 0 keep 10. The same value is passed for all three timeout arguments.
                int settingTime = 10;

                if (reqParams.getExtension() != null) {
                    if (reqParams.getExtension().getConfigRequestTimeout() > 5) {
                        settingTime = reqParams.getExtension().getConfigRequestTimeout();
                    }
                }

                result = FsHttpManager.postJsonString(
                        "https://config.service.example/f/securityQueryConfig",
                        postJson.toString(),
                        false,
                        settingTime,
                        settingTime,
                        settingTime);


                // An empty reply gives code -1 with no policy entry.
                if (TextUtils.isEmpty(result)) {
                    resultBundle.putInt("code", -1);

                } else {
                    JSONObject jsonResultObj = new JSONObject(result);
                    // optInt returns 0 when "code" is absent or not a number, so a reply without a
                    // code takes the success path.
                    int code = jsonResultObj.optInt("code");
                    String errorResultStr = jsonResultObj.optString("data");
                    if (code == 0) {
                        String returnData = jsonResultObj.optString("data");
                        // On success, "data" is decrypted and parsed as JSON, and its own "data"
                        // string is the config JSON handed to Gson. getString throws if that field
                        // is missing, which ends in the catch as code -1. If decryption returns
                        // null, the Bundle gets neither code nor policy.
                        byte[] returnDataByte = FsSecurityChannelUtils.decodeDataFromServer(context.getApplicationContext(),
                                returnData);
                        if (returnDataByte != null) {
                            String resultData = new String(returnDataByte);
                            JSONObject realJsonData = new JSONObject(resultData);
                            String realConfigData = realJsonData.getString("data");
                            PolicyConfigForServer policyConfigForServer = FsGsonUtil.gsonToBean(realConfigData, PolicyConfigForServer.class);
                            resultBundle.putSerializable("policy_config",
                                    policyConfigForServer);
                            resultBundle.putInt("code", code);
                        }
                    } else {
                        // A non-zero code is passed through, and the raw "data" field, not
                        // decrypted, is parsed with Gson into the policy_config entry.
                        resultBundle.putInt("code", code);

                        PolicyConfigForServer policy = FsGsonUtil.gsonToBean(errorResultStr, PolicyConfigForServer.class);
                        resultBundle.putSerializable("policy_config",
                                policy);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // result is still "" when the exception happened before a reply arrived; otherwise it
            // is the raw server reply.
            exceptionTracker(result, e.toString(), context);
            resultBundle.putInt("code", -1);
        }
        return resultBundle;
    }

    /**
     * 异常埋点统计
     *
     * @param errorResultStr 服务端返回结果
     * @param exceptionMsg 异常描述信息
     * @param context      上下文
     */
    private void exceptionTracker(String errorResultStr, String exceptionMsg, Context context) {
        // Reads the session id, verify token and business id from the engine singleton, not from
        // this loader's request Bundle. Any exception here, including missing engine params, is
        // caught and printed, so tracking cannot replace the -1 result.
        try {
            JSONObject json = new JSONObject();
            json.put("sdkVerifyid", IdentityVerityEngine.getInstance().getIdentitySdkParams().getSessionId());
            json.put("verifyToken", IdentityVerityEngine.getInstance().getPolicyConfigReqParams().getVerifyToken());
            json.put("businessId", IdentityVerityEngine.getInstance().getPolicyConfigReqParams().getBusinessId());
            json.put("errorResultStr", errorResultStr);
            json.put("exceptionMsg", exceptionMsg);
            //埋点 fs_risk_network_warn
            IdentityTracker.tracker(context, "fs_risk_network_warn", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
