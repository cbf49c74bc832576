/*
 * Extends BaseConfig with batching and upload counts, a user identifier, optional builder and
 * upload callbacks, action keys and a scheduling interval.
 */
package com.velvafen.liblog.config

import com.velvafen.liblog.business.collect.AppLogBuilderInterface
import com.velvafen.liblog.business.collect.CustomAutoSendPvInterface
import com.velvafen.liblog.business.upload.LogUploadCallBack
import com.velvafen.liblog.business.upload.RequestBodyBuildInterface
import java.util.UUID

class LogConfig: BaseConfig() {
    var batchCount = 6
    var maxUpload = 10
    /**
     * Each LogConfig instance draws a new random UUID unless it is reassigned, so the value
     * differs between instances.
     */
    var androidId = UUID.randomUUID().toString() //用户标识
    var logBuilder: AppLogBuilderInterface ?= null
    var requestBodyBuild: RequestBodyBuildInterface ?= null
    var logUploadCallBack: LogUploadCallBack ?= null
    var autoSendPvInterface: CustomAutoSendPvInterface ?= null
    var actionIdKey = "clickId"//动作id的key
    var actionDataKey = "clickPar"//动作数据的key
    /**
     * In milliseconds: 30 * 1000L gives 30000, and the L suffix makes the product a Long.
     */
    var scheduleInterval = 30 * 1000L  // 30秒
}
