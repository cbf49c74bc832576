/*
 * Holds a verification outcome; pass stays false until it is set.
 */
package com.rallevex.portalmobile.entity

class VerifyResult {
    var pass: Boolean = false
}
