/*
 * Adapts the locate module's RxJava stream to a LocationListener. Each LocationInfo becomes either
 * onLocation or onError, depending on its error code. A stream error becomes onError with the
 * throwable's message.
 */
package app.portal.base.util.location

import android.os.Handler
import android.os.Looper
import com.velvafen.mobile.android.module.locate.bean.LocationInfo
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 把 LocationHub 的一次定位结果转给 listener；结果可能来自定位线程，统一切回主线程回调。
 */
class LocationObserver(private val listener: LocationListener) : Observer<LocationInfo> {

    /**
     * Every callback is posted through this handler, so listeners run on the main thread whatever
     * thread emits.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The Disposable is not kept, so this observer has no way to cancel the subscription.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(info: LocationInfo) {
        // 地图 SDK 的失败也以一条带错误码的定位返回
        if (info.errorCode != 0) {
            mainHandler.post { listener.onError(info.errorMsg) }
            return
        }
        mainHandler.post { listener.onLocation(info.latitude, info.longitude) }
    }

    override fun onError(e: Throwable) {
        mainHandler.post { listener.onError(e.message) }
    }

    override fun onComplete() {}
}
