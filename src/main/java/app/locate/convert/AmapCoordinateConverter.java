/*
 * Converts a raw GPS latitude/longitude into the AMap SDK's coordinate system using that SDK's
 * converter. Any exception falls back to returning the input unchanged.
 */
package app.locate.convert;

import android.content.Context;

import com.amap.api.location.DPoint;

import com.amap.api.location.CoordinateConverter.CoordType;

public class AmapCoordinateConverter implements CoordinateConverter {

    @Override
    public LatLng convert(Context context, LatLng latLng) {
        com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(context);
        // The source is declared as GPS, so callers must pass raw satellite coordinates, as
        // GpsLocationProvider does.
        converter.from(CoordType.GPS);

        LatLng ret = new LatLng();
        try {
            converter.coord(new DPoint(latLng.latitude, latLng.longitude));
            DPoint resultLatLng = converter.convert();
            ret.longitude = resultLatLng.getLongitude();
            ret.latitude = resultLatLng.getLatitude();
        } catch (Exception e) {
            e.printStackTrace();
            return latLng;
        }

        return ret;
    }

}
