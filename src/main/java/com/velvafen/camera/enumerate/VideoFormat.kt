/*
 * Lists video container formats, and each one carries its file suffix without the dot.
 */
package com.velvafen.camera.enumerate

enum class VideoFormat constructor(private val suffix: String) {

    MP4("mp4");

    fun suffix(): String {
        return suffix
    }

}
