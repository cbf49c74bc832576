/*
 * Navigation calls a fragment uses to open a page or go back one page in its host activity.
 */
package com.rallevex.portalmobile.face.ui

import androidx.fragment.app.Fragment

interface IStartWorkPrepare {
    //打开fragment
    fun openFragment(fragment: Fragment)

    //返回上一个fragment
    fun returnPreviousPager()
}
