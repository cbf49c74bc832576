/*
 * Builds a new coroutine scope whose launched work runs on Android's main thread.
 */
package com.velvafen.config.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

fun NormalScope(): CoroutineScope {
    return CoroutineScope(Dispatchers.Main)
}
