/*
 * Adapts the okhttp-utils StringCallback into a three-way callback. Transport errors and
 * unparseable bodies go to onError, a missing result or a status other than "ok" goes to onFail,
 * and an "ok" response hands its content to onSuccess.
 */
package com.velvafen.mobile.android.module.uploadlibrary.net;

import com.alibaba.fastjson.JSON;
import com.velvafen.config.been.BaseResult;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 接口回调：把 {status, content, errorCode, errorMsg} 结构的返回分为成功(content)、业务失败和请求异常
 */
public class BaseCallBack extends StringCallback {
    private static final String OK = "ok";

    private final CallBack callBack;

    public BaseCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        callBack.onError(call, e, id);
    }

    @Override
    public void onResponse(String response, int id) {
        BaseResult result;
        try {
            result = JSON.parseObject(response, BaseResult.class);
        } catch (Exception e) {
            // A parse failure has no Call to report, so null is passed in its place.
            callBack.onError(null, e, id);
            return;
        }
        if (result == null || !OK.equals(result.getStatus())) {
            // A null result becomes an empty BaseResult, so onFail is never given null.
            callBack.onFail(result == null ? new BaseResult() : result);
            return;
        }
        // content travels as JSON text; it is handed on parsed (JSONObject / JSONArray)
        Object content = result.getContent();
        callBack.onSuccess(content instanceof String ? JSON.parse((String) content) : content);
    }

    public interface CallBack {
        void onError(Call call, Exception e, int id);

        void onFail(BaseResult baseResult);

        void onSuccess(Object ret);
    }
}
