/*
 * Retrofit endpoints for face verification and token fetch. The leading slash makes each path
 * resolve against the host root, ignoring any path in the base URL.
 */
package com.rallevex.portalmobile.api

import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.bodyObject.FaceParamBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FaceApi {

    /**
     * The configured converter serializes params as the request body.
     */
    @POST("/inshop/admin/morning/meeting/captain/verifyFace")
    suspend fun verifyFace(@Body params: FaceParamBody): ResponseBody


    @GET("/inshop/admin/morning/meeting/captain/getToken")
    suspend fun getToken(): ResponseBody

}
