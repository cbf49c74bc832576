/*
 * Contract for turning a latitude/longitude pair into another coordinate system. The mutable
 * LatLng holder serves as both input and output.
 */
package app.locate.convert;

import android.content.Context;

public interface CoordinateConverter {

    /**
     * 转换经纬度
     */
    LatLng convert(Context context, LatLng latLng);

    final class LatLng {
        public LatLng() {
        }

        public LatLng(double lat, double lon) {
            this.latitude = lat;
            this.longitude = lon;
        }

        public double latitude;
        public double longitude;
    }

}
