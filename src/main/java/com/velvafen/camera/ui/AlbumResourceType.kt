/*
 * Bit flags for picker content: photo is 1, video is 2 and ALL is 3.
 */
package com.velvafen.camera.ui

enum class AlbumResourceType(val value: Int) {
    PHOTO_ONLY(1 shl 0),
    VIDEO_ONLY(1 shl 1),
    ALL(PHOTO_ONLY.value or VIDEO_ONLY.value)
}
