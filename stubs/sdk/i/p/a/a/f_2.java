/*
 * Stand-in for the Tencent location SDK's request (TencentLocationRequest), named as the app's obfuscated calls
 * name it: only the setters the app calls, kept as plain values.
 */
package i.p.a.a;

import android.os.Bundle;

public class f_2 {

    private long interval;
    private int requestLevel;
    private final Bundle extras = new Bundle();

    /** create */
    public static f_2 b() {
        return new f_2();
    }

    public f_2 o(boolean allowGps) { return this; }

    public f_2 p(boolean allowDirection) { return this; }

    public f_2 s(boolean indoorLocationMode) { return this; }

    public f_2 q(boolean allowCache) { return this; }

    /** setInterval */
    public f_2 t(long interval) { this.interval = interval; return this; }

    /** setRequestLevel */
    public f_2 v(int level) { this.requestLevel = level; return this; }

    public f_2 u(int locMode) { return this; }

    public f_2 r(long gpsFirstTimeOut) { return this; }

    /** getExtras */
    public Bundle c() { return extras; }
}
