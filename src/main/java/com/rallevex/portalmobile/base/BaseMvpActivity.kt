/*
 * Builds the MVP view through createView after the base onCreate and attaches it to
 * getPresenter(), then detaches before the base teardown. getPresenter must return the same
 * presenter on every call, so that both calls reach it.
 */
package com.rallevex.portalmobile.base

import android.os.Bundle
import portal.base.BasePresenter
import portal.base.BaseView

abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : BaseCustomActivity(), BaseView {

    abstract fun createView(): V
    lateinit var view: V

    private fun initMvp() {
        view = createView()
    }

    abstract fun getPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMvp()
        getPresenter().attach(view)
    }

    override fun onDestroy() {
        getPresenter().detach()
        super.onDestroy()
    }
}
