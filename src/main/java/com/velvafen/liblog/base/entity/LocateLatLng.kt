/*
 * Holds a mutable pair of nullable latitude and longitude values with data-class equality.
 */
package com.velvafen.liblog.base.entity

data class LocateLatLng(var lat: Double?, var lng: Double?) {

    override fun toString(): String {
        return "LocateLatLng(lat=$lat, lng=$lng)"
    }


}
