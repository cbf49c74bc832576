/*
 * Declares no fields, so only the type itself carries information.
 */
package com.rallevex.portalmobile.entity.event

class AdFinishEvent {
//广告结束
}
