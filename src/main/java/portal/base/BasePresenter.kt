package portal.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

abstract class BasePresenter<V : BaseView> {
    var viewRef: WeakReference<V>? = null
    val scope: CoroutineScope = MainScope()

    open fun attach(view: V) {
        viewRef = WeakReference(view)
    }

    open fun detach() {
        viewRef?.clear()
        viewRef = null
        // After cancel the scope starts no new coroutines, so a detached presenter is not
        // reusable.
        scope.cancel()
    }

    open fun getView(): V? = viewRef?.get()
}
