/*
 * Requests a single fix from the platform GPS provider, delivered to onLocationChanged. The fix is
 * converted through AmapCoordinateConverter and written back into the same Location object. It is
 * then wrapped as a LocationInfo with type 2 and passed to the callback, and the wrapped value
 * stays in lastLocation.
 */
package app.locate.provider;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Bundle;

import app.locate.convert.AmapCoordinateConverter;
import app.locate.convert.CoordinateConverter;

import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

public class GpsLocationProvider implements LocationListener , LocationProvider {

    public CoordinateConverter converter;
    public Context context;
    public LocationProvider.LocationCallback callback;

    public GpsLocationProvider(Context context, LocationProvider.LocationCallback callback) {
        this.context = context;
        this.callback = callback;
        this.converter = new AmapCoordinateConverter();
    }

    @Override
    public void start(){
        // 系统定位服务取一次 GPS 定位，结果回到 onLocationChanged
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing the main looper means onLocationChanged, and therefore the callback, runs on the
        // main thread whatever thread called start.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // 坐标转换
        CoordinateConverter.LatLng latLng = converter.convert(context, new CoordinateConverter.LatLng(location.getLatitude(), location.getLongitude()));
        // The Location is changed in place. If conversion fails the converter returns its input,
        // so the original coordinates are kept.
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        if (callback != null) {
            lastLocation = new LocationInfo(location, 2);
            callback.onLocation(lastLocation);

            // The type becomes 3 only after the callback has returned, so the callback sees type
            // 2.
            lastLocation.setLocationType(3);
        }
    }

    public LocationInfo lastLocation = null;

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
