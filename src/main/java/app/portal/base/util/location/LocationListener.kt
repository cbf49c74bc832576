/*
 * LocationObserver calls these on the main thread, with one call per emitted result or stream
 * error.
 */
package app.portal.base.util.location

/**
 * 定位结果回调：成功给经纬度，失败给原因。
 */
interface LocationListener {
    fun onLocation(latitude: Double, longitude: Double)

    fun onError(message: String?)
}
