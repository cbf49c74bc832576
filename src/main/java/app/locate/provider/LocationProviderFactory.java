/*
 * Maps a numeric provider type from LocationConfig to a new provider bound to the given callback
 * and context.
 */
package app.locate.provider;

import android.content.Context;

import androidx.annotation.NonNull;

public class LocationProviderFactory {

    // 0: system GPS, 1: AMap, 2: Tencent
    public static LocationProvider create(int providerType,
                                          @NonNull LocationProvider.LocationCallback callback,
                                          @NonNull Context context, String deviceId) {
        switch (providerType) {
            case 0:
                return new GpsLocationProvider(context, callback);
            case 1:
                return new AmapLocationProvider(context, callback);
            case 2:
                // Only this provider receives deviceId; the AMap provider reads its own from the
                // SDK.
                return new TencentLocationProvider(context, callback, deviceId);
            default:
                // Any other value yields null, which LocationObservable turns into onError.
                return null;
        }
    }
}
