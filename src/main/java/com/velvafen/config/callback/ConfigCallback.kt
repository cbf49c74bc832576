/*
 * Reports success, or failure with an optional message, of a config operation.
 */
package com.velvafen.config.callback

interface ConfigCallback {
    fun onSuccess()
    fun onFail(msg: String?)
}
