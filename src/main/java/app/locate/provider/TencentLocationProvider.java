/*
 * Obtains locations through the SDK manager of provider type 2 and forwards them. start creates
 * and configures the manager once and creates the listener once. It then makes sure a shared
 * static handler thread is running and issues a request whose results arrive on that thread's
 * looper. Each result is published to LocationHub with type 3 and passed to the callback with type
 * 1. The request option is built once per instance and reused afterwards.
 */
package app.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;

import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

public class TencentLocationProvider implements LocationProvider {

    @SuppressLint("StaticFieldLeak")
    public static HandlerThread locationThread;

    public i.p.a.a.d locationManager = null;
    public i.p.a.a.f_2 requestOption = null;
    public i.p.a.a.c_2 tencentListener;
    public Context context;
    public LocationProvider.LocationCallback callback;

    public String deviceId;

    public TencentLocationProvider(Context context, LocationProvider.LocationCallback callback, String deviceId) {
        this.context = context;
        this.callback = callback;
        this.deviceId = deviceId;

        try {
            i.p.a.a.d.f(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            if (locationManager == null) {
                locationManager = i.p.a.a.d.b(context);


                locationManager.d(1);
                locationManager.g(true);

                // The device id is applied only when non-empty, and only when the manager is first
                // created.
                if (deviceId != null && !deviceId.isEmpty()) {
                    locationManager.e(context, deviceId);
                }
            }

            if (tencentListener == null) {
                tencentListener = createListener(1);
            }

            // the shared looper thread is (re)created when missing or no longer usable
            if (locationThread == null || locationThread.getLooper() == null) {
                locationThread = createThread();
            }

            locationManager.c(buildRequest(true, 0), tencentListener, locationThread.getLooper());

        } catch (Exception e) {
            // Wrapping in RuntimeException lets LocationObservable's catch deliver the failure to
            // onError.
            throw new RuntimeException(e);
        }
    }

    public final HandlerThread createThread() {
        HandlerThread handlerThread = new HandlerThread("Tencent-Location");
        handlerThread.start();
        return handlerThread;
    }

    /**
     * providerType is captured and stamped on callback results; start passes 1.
     */
    public final i.p.a.a.c_2 createListener(final int providerType) {
        return new i.p.a.a.c_2() {
            @Override
            public void a(String name, int deviceCode, String reason) {
            }

            @Override
            public void b(i.p.a.a.a tencentLocation, int deviceCode, String reason) {
                if (callback != null && tencentLocation != null) {
                    LocationHub.getInstance().publish(new LocationInfo(tencentLocation, 3, deviceCode, reason, deviceId));
                    callback.onLocation(new LocationInfo(tencentLocation, providerType, deviceCode, reason, deviceId));

                }
            }
        };
    }

    public final i.p.a.a.f_2 buildRequest(boolean once, long interval) {
        // Only the first call configures the option, so its once and interval win. After
        // buildRequest(true, 0), a later buildRequest(false, 5000) returns the same option with no
        // interval set.
        if (requestOption == null) {
            requestOption = i.p.a.a.f_2.b();

            requestOption.o(true);

            requestOption.p(true);

            requestOption.s(true);

            // the interval is only applied when not locating once
            if (!once) {
                requestOption.t(interval);
            }

            requestOption.v(3);

            requestOption.u(10);

            requestOption.q(true);

            requestOption.r(3000);

            requestOption.c().putBoolean("NetLocationImprove", true);
        }
        return requestOption;
    }

}
