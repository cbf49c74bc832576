/*
 * Step in an ID-resolution chain that answers with the Android ID when a usable one exists. It
 * takes a stored value first, or else reads one from BaseInfo. It stores and returns any usable
 * value; with none, it hands the request to the next step.
 */
package com.weltetia.sdk.uuid.interceptor;

import android.text.TextUtils;

import com.weltetia.sdk.baseinfo.BaseInfo;
import com.weltetia.sdk.uuid.IdStore;
import com.weltetia.sdk.uuid.Interceptor;
import com.weltetia.sdk.uuid.Logger;
import com.weltetia.sdk.uuid.Request;
import com.weltetia.sdk.uuid.Response;

/**
 * 从Android读取androidId
 */
public final class AndroidIdInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) {
        Logger.log("Enter AndroidIDInterceptor intercept()");
        Request request = chain.request();
        IdStore.init(request);
        // 优先从存储中获取
        String androidId = IdStore.getInstance().get("androidId");
        // 存储中没有则从Android直接获取一次
        if (TextUtils.isEmpty(androidId)) {
            request.getContext();
            androidId = readAndroidId();
        }
        // 获取到了，持久化后直接返回
        if (!TextUtils.isEmpty(androidId)) {
            IdStore.getInstance().put("androidId", androidId);
            // fromCache stays false even when the value came from IdStore.
            Response response = new Response(request, false);
            response.uuid = androidId;
            response.fromCache = false;
            return response;
        }
        // 没获取到，走下一个流程
        return chain.proceed();
    }

    private static String readAndroidId() {
        String androidId = "";
        try {
            androidId = BaseInfo.getAndroidId();
            if (TextUtils.isEmpty(androidId)) {
                return "";
            }
            // This fixed value is treated as no ID.
            if (TextUtils.equals("9774d56d682e549c", androidId)) {
                return "";
            }
            // Android ID至少要15位
            if (androidId.length() < 15) {
                return "";
            }
        } catch (Exception e) {
            // Only BaseInfo.getAndroidId can fail here, so androidId is still empty and the caller
            // moves on to the next step.
            Logger.logError(e);
        }
        return androidId;
    }
}
