/*
 * Keeps one process-wide Context, set by init and read by getAppContext; the first non-null
 * Context stored stays for good, and getAppContext returns null until then.
 */
package app.sysinfo;

import android.content.Context;
import android.util.Log;

public final class ContextHolder {
    public static volatile Context appContext = null;


    // 获取 context
    public static Context getAppContext() {
        return appContext;
    }


    public static void init(Context ctx) {
        try {
            if (ctx != null) {
                if (appContext != null) {
                    return;
                }
                // Stores the application context when ctx can supply one, otherwise ctx itself; an
                // exception here is swallowed and leaves appContext null.
                Context applicationContext = ctx.getApplicationContext();
                if (applicationContext != null) {
                    ctx = applicationContext;
                }
                appContext = ctx;
            } else {
                Log.e("LBS", "Context为null!");
            }
        } catch (Exception e1) {
        }
    }
}
