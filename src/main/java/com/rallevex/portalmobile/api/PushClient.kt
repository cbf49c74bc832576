/*
 * Declares a form-encoded POST that binds an account's push token, provider and device fields; its
 * relative path resolves under the base URL's path.
 */
package com.rallevex.portalmobile.api

import com.rallevex.portalmobile.entity.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 发送绑定推送 token 请求
 */
interface PushClient {

    @FormUrlEncoded
    @POST("push/bind")
    suspend fun bindPushSerVice(
        @Field("provider")provider: Int,
        @Field("account")account: String,
        @Field("token")token: String,
        @Field("device")device: String
    ): ResponseBody

}
