/*
 * Runs a face-check flow in one activity by swapping fragments into R.id.ly_root and keeping them
 * in fragmentStack, whose last element is the page on screen. onCreate opens FaceFragment as the
 * first entry. Fragments move forward with openFragment and back with returnPreviousPager, both
 * reached through IStartWorkPrepare. A back press, from the system or from the toolbar icon, first
 * asks the top fragment through ICustomBack; if that fragment does not handle it, the activity
 * goes back one page, or finishes when only one page remains.
 */
package com.rallevex.portalmobile.face

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.face.ui.FaceFragment
import com.rallevex.portalmobile.face.ui.ICustomBack
import com.rallevex.portalmobile.face.ui.IStartWorkPrepare
import java.util.LinkedList

class ActivityJdAuth : AppCompatActivity(),IStartWorkPrepare {
    /**
     * Ordered from oldest to newest. Only openFragment adds to it and only returnPreviousPager
     * removes from it.
     */
    private var fragmentStack = LinkedList<Fragment>()
    private lateinit var lib_toolbar: Toolbar
    private lateinit var tv_title: TextView


    private fun customBackPressed(): Boolean {
        fragmentStack.peekLast()?.let {
            // If the top fragment's onBack returns true, it has handled the press itself, and the
            // default pop below is skipped.
            if (it is ICustomBack && it.onBack(fragmentStack)) {
                return true
            }
        }

        if (fragmentStack.size == 1) {
            finish()
        } else {
            returnPreviousPager()
        }
        // Every path returns true, so onBackPressed always treats the press as handled here.
        return true
    }

    private fun setBackIconRes(@DrawableRes res: Int) {
        lib_toolbar.setNavigationIcon(res)
        lib_toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        if (!customBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_work_prepare)
        lib_toolbar = findViewById(R.id.lib_toolbar)
        tv_title = findViewById(R.id.tv_title)
        tv_title.text = "人脸校验"
        setBackIconRes(R.mipmap.ic_close_black)
        openFragment(FaceFragment())

    }

    override fun openFragment(fragment: Fragment) {
        // The contains check lets returnPreviousPager show a fragment that is already on the stack
        // again without adding it a second time.
        if (!fragmentStack.contains(fragment)) {
            fragmentStack.offer(fragment)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.ly_root, fragment, "content")
            .commitNowAllowingStateLoss()
    }

    override fun returnPreviousPager() {
        if (fragmentStack.size <= 1) {
            finish()
            return
        }
        // Drops the page on screen, then shows the one below it through openFragment. The dropped
        // instance is not kept.
        fragmentStack.removeLast()
        val fragment = fragmentStack.peekLast()
        openFragment(fragment)
    }
}
