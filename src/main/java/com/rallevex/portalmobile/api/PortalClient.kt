/*
 * Declares the Retrofit endpoints for the portal's core calls: company, system and role lists and
 * switching, notification popups and unread counts, SMS code, login, logout and upgrade checks.
 * Every method is a suspend function, so it must be called from a coroutine. Each returns the
 * shared ResponseBody envelope, so callers unpack the result themselves. POST calls send one body
 * object, serialized by the converter configured on the Retrofit instance. Paths start with a
 * slash, so Retrofit resolves them against the host root and drops any path on the base URL.
 */
package com.rallevex.portalmobile.api

import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.bodyObject.LoginParamBody
import com.rallevex.portalmobile.http.bodyObject.LogoutBody
import com.rallevex.portalmobile.http.bodyObject.PopupClickBody
import com.rallevex.portalmobile.http.bodyObject.QueryCodeBody
import com.rallevex.portalmobile.http.bodyObject.SwitchCompanyParamBody
import com.rallevex.portalmobile.http.bodyObject.SwitchRoleParamBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Portal 核心业务接口
 */
interface PortalClient {

    @GET("/admin/company/list")
    suspend fun getCompanyList(): ResponseBody

    /**
     * 拉取系统
     */
    @GET("/admin/system/list")
     suspend fun getSystemList(): ResponseBody

    @GET("/admin/role/list")
    suspend fun getRoleList(): ResponseBody

    @POST("/admin/company/switch")
    suspend fun switchCompany(@Body switchCompanyParamBody: SwitchCompanyParamBody): ResponseBody

    @POST("/admin/role/switch")
    suspend fun switchRole(@Body switchRoleParamBody: SwitchRoleParamBody): ResponseBody

    /**
     * 拉取弹窗信息
     */
    @GET("/mconfig/portal/notification/popup/get")
    suspend fun getPullAlert(@Query("viewLocation") viewLocation: String): ResponseBody

    /**
     * 弹窗点击
     */
    @POST("/mconfig/portal/notification/popup/click")
    suspend fun clickPullAlert(@Body popupClickBody: PopupClickBody): ResponseBody

    /**
     * 获取未读消息数
     */
    @GET("/mconfig/portal/notification/user/unread/count")
    suspend fun getUnreadMessageCount(): ResponseBody

    @POST("/account/mobile/code")
    suspend fun getMobileCode(@Body queryCodeBody: QueryCodeBody): ResponseBody

    @POST("/account/login")
    suspend fun logIn(@Body loginParamBody: LoginParamBody): ResponseBody

    @POST("/account/logout")
    suspend fun logout(@Body logoutBody: LogoutBody): ResponseBody

    @GET("/portalApp/version/appVersionUpgrade")
    suspend fun getAppUpgrade(): ResponseBody

}
