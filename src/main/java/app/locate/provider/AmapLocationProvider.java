/*
 * Obtains one location fix from the AMap location client and forwards it. The constructor records
 * privacy consent and reads a device id. start lazily builds a single-shot option, a client and a
 * listener, then starts locating. Each fix is published to LocationHub with type 3 and passed to
 * the callback with type 1. The client is then stopped and destroyed, so a later start builds a
 * new client but reuses the cached option and listener.
 */
package app.locate.provider;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationClientOption;
import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

public class AmapLocationProvider implements LocationProvider {

    public Context context;
    public LocationProvider.LocationCallback callback;

    public String deviceId;
    public AMapLocationClient amapClient;
    public AMapLocationListener locationListener;
    public AMapLocationClientOption clientOption;

    public AmapLocationProvider(Context context, LocationProvider.LocationCallback callback) {
        this.context = context;
        this.callback = callback;

        try {
            // Consent is recorded before getDeviceId and before any client exists. Failures are
            // only printed, so construction continues.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceId = AMapLocationClient.getDeviceId(context);
    }

    @Override
    public void start() {
        if (clientOption == null) {
            clientOption = buildOption(true, 0);
        }

        if (amapClient == null) {
            // If client construction throws, amapClient stays null and the check below skips
            // starting, so no result ever reaches the callback.
            try {
                amapClient = new AMapLocationClient(context);
                amapClient.setLocationOption(clientOption);
            } catch (Exception ignore) {

            }
        }

        if (locationListener == null) {
            locationListener = this::dispatchLocation;
        }

        if (amapClient != null) {
            amapClient.setLocationListener(locationListener);
            amapClient.startLocation();
        }
    }

    private void dispatchLocation(AMapLocation location) {
        // A null callback or null fix is ignored and leaves the client running.
        if (callback != null && location != null) {

            LocationHub.getInstance().publish(new LocationInfo(location, 3, deviceId));
            callback.onLocation(new LocationInfo(location, 1, deviceId));

            // one result is enough: stop and release the client
            if (amapClient != null) {
                amapClient.stopLocation();
                amapClient.onDestroy();
                amapClient = null;
            }
        }
    }

    /**
     * With once true, as start passes, both single-shot flags are set and interval is ignored.
     * Every option gets address lookup and an 8000 ms network timeout.
     */
    public final AMapLocationClientOption buildOption(boolean once, long interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(once);
        option.setOnceLocationLatest(once);
        option.setNeedAddress(true);
        option.setWifiScan(true);
        option.setMockEnable(false);
        option.setHttpTimeOut(8000);
        // the interval is only applied when not locating once
        if (!once) {
            option.setInterval(interval);
        }
        return option;
    }
}
