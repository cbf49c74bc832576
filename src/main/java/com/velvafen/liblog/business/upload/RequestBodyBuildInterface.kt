/*
 * Lets callers supply their own form fields, built from the JSON log data being uploaded.
 */
package com.velvafen.liblog.business.upload

interface RequestBodyBuildInterface {
    fun createPostBody(data:String?): Map<String, String>?
}
