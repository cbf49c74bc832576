/*
 * Base fragment that inflates contentView() in onCreateView, then injects dependencies and
 * optionally registers with EventBus once the activity is created; it tears these down in reverse.
 * Its scope has its children cancelled per view and is itself cancelled only in onDestroy, so it
 * stays usable for a recreated view until the fragment dies. useEventBus must return a stable
 * value, because register and unregister both consult it.
 */
package com.rallevex.portalmobile.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.portal.di.AppComponent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {
    abstract fun contentView(): Int
    abstract fun initFragmentComponent(appComponent: AppComponent?)
    open fun useEventBus(): Boolean {
        return false
    }

    fun getFragment(): BaseFragment {
        return this
    }

    var target: View? = null

    /**
     * Its jobs are cancelled in onDestroyView, so launched work is bound to the view, not the fragment.
     */
    val scope = MainScope()

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Unlike the activity base, this asserts that the application instance is set and throws
        // if it is not.
        initFragmentComponent(PortalApplication.instance!!.appComponent)
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        target = inflater.inflate(contentView(), container, false)
        return target
    }

    @CallSuper
    override fun onDestroyView() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    @CallSuper
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }
}
