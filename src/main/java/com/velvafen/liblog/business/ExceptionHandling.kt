/*
 * Single-method callback taking an action id and optional action data, so it can be passed as a
 * lambda.
 */
package com.velvafen.liblog.business

fun interface ExceptionHandling {

    fun handle(actionId: String, actionData: String?)
}
