package app.locate.convert;

import android.content.Context;

import com.amap.api.location.DPoint;

import i.b.a.a.d;

public class AmapCoordinateConverter implements CoordinateConverter {

    @Override
    public LatLng convert(Context context, LatLng latLng) {
        // A new converter is made on every call.
        d converter = new d(context);
        converter.c(d.b.GPS);

        LatLng ret = new LatLng();
        try {
            converter.b(new DPoint(latLng.latitude, latLng.longitude));
            DPoint resultLatLng = converter.a();
            ret.longitude = resultLatLng.b();
            ret.latitude = resultLatLng.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}
