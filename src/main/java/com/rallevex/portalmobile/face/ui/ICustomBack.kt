/*
 * Lets a fragment take over back presses. The default false hands control back to the host
 * activity.
 */
package com.rallevex.portalmobile.face.ui

import androidx.fragment.app.Fragment
import java.util.LinkedList

interface ICustomBack {
    fun onBack(fragmentStack: LinkedList<Fragment>): Boolean {
        return false
    }
}
