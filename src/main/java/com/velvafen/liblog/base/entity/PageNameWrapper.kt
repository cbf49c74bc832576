/*
 * Holds the current page class together with the current and previous page names.
 */
package com.velvafen.liblog.base.entity

/**
 * Only currentPageClass has a default, so the two names must always be supplied.
 */
data class PageNameWrapper(var currentPageClass:Class<*>?=null,var curPageName:String?,var prePageName:String?)
