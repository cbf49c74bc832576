/*
 * Declares Retrofit GET endpoints for configuration, each returning a raw ResponseBody.
 */
package com.rallevex.portalmobile.api

import com.rallevex.portalmobile.entity.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigClient {

    @GET("config/encryption/all/percent/")
    suspend fun getEncryptInfo(): ResponseBody

    /**
     * version is sent as a query parameter.
     */
    @GET("config/delta/update/")
    suspend fun getUpdatedConfigs(@Query("version") version: Int): ResponseBody
}
