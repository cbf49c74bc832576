/*
 * Lists preset video resolutions as android.util.Size width and height; SizeUnKnown wraps 0 by 0.
 */
package com.velvafen.camera.enumerate

import android.util.Size

enum class SizeLevel constructor(private val size: Size) {

    SizeUnKnown(Size(0, 0)),
    Size480(Size(480, 720)),
    Size720(Size(720, 1280)),
    Size1080(Size(1080, 1920));

    fun size(): Size {
        return size
    }

}
