/*
 * Stand-in for the Tencent location SDK's location result (TencentLocation), named as the app's obfuscated calls
 * name it; it carries the fix of Android's location service. Address fields stay empty (no geocoding here).
 */
package i.p.a.a;

import android.location.Location;

public class a {

    private final Location location;

    public a(Location location) {
        this.location = location;
    }

    /** getAddress */
    public String c() { return ""; }

    public String getName() { return ""; }

    /** getLongitude */
    public double a() { return location.getLongitude(); }

    /** getLatitude */
    public double d() { return location.getLatitude(); }

    /** getSpeed */
    public float g() { return location.getSpeed(); }

    /** getAccuracy */
    public float r() { return location.getAccuracy(); }

    /** getCity */
    public String k() { return ""; }

    /** getCityCode */
    public String s() { return ""; }

    /** getTime */
    public long i() { return location.getTime(); }

    /** getAltitude */
    public double h() { return location.getAltitude(); }

    /** getDirection */
    public double b() { return location.getBearing(); }

    /** isMockGps: 1 for a mock fix */
    public int m() { return location.isMock() ? 1 : 0; }

    /** getBearing */
    public float q() { return location.getBearing(); }

    /** getProvider */
    public String f() { return location.getProvider() != null ? location.getProvider() : ""; }
}
