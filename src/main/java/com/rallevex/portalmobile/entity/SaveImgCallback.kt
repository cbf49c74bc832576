/*
 * Carries an image-save outcome; success stays null until it is set.
 */
package com.rallevex.portalmobile.entity

class SaveImgCallback {
    var success: Boolean? = null
}
