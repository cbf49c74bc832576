/*
 * Stand-in for the Tencent location SDK's location manager (TencentLocationManager), which no registry serves;
 * named as the app's (obfuscated) calls name it. It answers a request with one fix from Android's own
 * location service (GPS provider), delivered to the listener on the looper the caller gives.
 */
package i.p.a.a;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

public class d {

    private static boolean privacyAgreed;
    private static d instance;

    private final Context context;
    private int coordinateType;
    private String deviceId;

    private d(Context context) {
        this.context = context.getApplicationContext();
    }

    /** setUserAgreePrivacy */
    public static void f(boolean agree) {
        privacyAgreed = agree;
    }

    /** getInstance */
    public static synchronized d b(Context context) {
        if (!privacyAgreed) {
            throw new IllegalStateException("privacy not agreed");
        }
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new d(context);
        }
        return instance;
    }

    /** setCoordinateType; the fix is passed on as the device gives it. */
    public void d(int type) {
        coordinateType = type;
    }

    /** setMockEnable-like switch; nothing to do here. */
    public void g(boolean enable) {
    }

    /** setDeviceID */
    public void e(Context context, String deviceId) {
        this.deviceId = deviceId;
    }

    /** requestSingleFreshLocation: one fix from the GPS provider, then the listener is called on looper. */
    @SuppressWarnings("MissingPermission")
    public int c(f_2 request, final c_2 listener, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                location -> listener.b(new a(location), 0, "OK"), looper);
        return 0;
    }
}
