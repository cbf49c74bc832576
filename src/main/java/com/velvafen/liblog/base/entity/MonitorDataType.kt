/*
 * Pairs an optional JSONObject payload with a required monitor-type string.
 */
package com.velvafen.liblog.base.entity

import com.alibaba.fastjson.JSONObject

/**
 * dataModel has a default but comes first, so a caller that omits it must pass monitorType by
 * name.
 */
data class MonitorDataType(var dataModel: JSONObject? = null,var monitorType:String)
