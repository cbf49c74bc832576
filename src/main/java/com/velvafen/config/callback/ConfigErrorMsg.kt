/*
 * Receives an error message together with the name of the method that failed.
 */
package com.velvafen.config.callback

interface ConfigErrorMsg {
    fun onErrorMsg(method: String, msg: String)
}
