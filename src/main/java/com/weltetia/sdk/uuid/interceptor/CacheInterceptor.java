/*
 * Step in an ID-resolution chain that answers from stored values. It takes the stored uuid, or
 * builds one as imei-mac when both are stored. It returns that uuid when it equals the current
 * imei-mac pair, or when the request does not ask for regeneration; otherwise the next step runs.
 */
package com.weltetia.sdk.uuid.interceptor;

import android.text.TextUtils;
import android.util.Pair;

import com.weltetia.sdk.uuid.IdStore;
import com.weltetia.sdk.uuid.Interceptor;
import com.weltetia.sdk.uuid.Logger;
import com.weltetia.sdk.uuid.Request;
import com.weltetia.sdk.uuid.Response;

/**
 * 从缓存中读取设备指纹
 */
public final class CacheInterceptor implements Interceptor {

	@Override
	public Response intercept(Interceptor.Chain chain) {
		Logger.log("Enter CacheInterceptor intercept()");
        Request request = chain.request();
        IdStore.init(request);
        request.initSlot();
        // Reads the values map directly, unlike the imei and mac lookups, which go through get().
        String uuid = IdStore.getInstance().values.get("uuid");
        // uuid缓存不存在则尝试IMEI-MAC
        if (TextUtils.isEmpty(uuid)) {
            String imei = IdStore.getInstance().get("imei");
            String mac = IdStore.getInstance().get("mac");
            if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mac)) {
                uuid = String.format("%s-%s", imei, mac);
            }
        }
        // 判断是否需要重刷，如果不需要直接返回
        if (!TextUtils.isEmpty(uuid)) {
            String imei = IdStore.getInstance().get("imei");
            String mac = IdStore.getInstance().get("mac");
            Pair<String, String> slot;
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(mac)) {
                slot = null;
            } else {
                slot = Pair.create(imei, mac);
            }
            boolean matchesSlot;
            // A pair with either part empty never matches, so a uuid stored without imei and mac
            // falls through to the regeneration check.
            if (slot == null || TextUtils.isEmpty(slot.first) || TextUtils.isEmpty(slot.second)) {
                matchesSlot = false;
            } else {
                String currentUuid = String.format("%s-%s", slot.first, slot.second);
                // Example: imei 123, mac AB and a stored uuid of 123-AB match. A uuid built in the
                // step above always matches, because it uses the same two values.
                matchesSlot = TextUtils.equals(uuid, currentUuid);
            }
            if (matchesSlot) {
                Response response = new Response(request, true);
                response.uuid = uuid;
                response.fromCache = true;
                return response;
            }
            if (!request.shouldReGenerate()) {
                Response response = new Response(request, false);
                response.uuid = uuid;
                response.fromCache = true;
                return response;
            }
        }
        // 否则进入下一个拦截器
        return chain.proceed();
	}

}
