/*
 * The constants' ordinals run 0 to 3 in the order they are declared, from page view to API.
 */
package com.velvafen.liblog.base.enumerate

/**
 * 日志类型：页面浏览、点击、曝光、接口
 */
enum class LogType {
    TYPE_PV,
    TYPE_CLICK,
    TYPE_EP,
    TYPE_API
}
