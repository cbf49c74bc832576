/*
 * Carries a message count and the isMAx flag; equality compares both.
 */
package com.rallevex.portalmobile.entity.event

data class MessageCountEvent(var count :Int, var isMAx:Boolean) {

}
