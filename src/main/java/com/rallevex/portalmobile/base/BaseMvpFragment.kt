/*
 * Creates the MVP view and attaches it to presenter after the base onActivityCreated. It detaches
 * in onDestroyView before the base clears EventBus and coroutines, so attach and detach pair up
 * per view rather than per fragment.
 */
package com.rallevex.portalmobile.base

import android.os.Bundle
import portal.base.BasePresenter
import portal.base.BaseView

abstract class BaseMvpFragment<V : BaseView, P : BasePresenter<V>> : BaseFragment() {

    abstract fun createView(): V
    lateinit var mvpView: V

    private fun initMvp() {
        mvpView = createView()
    }

    abstract val presenter: P

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initMvp()
        presenter.attach(mvpView)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

}
