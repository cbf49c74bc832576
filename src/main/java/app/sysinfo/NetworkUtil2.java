/*
 * Classifies the device's current network as "wifi", "mobile" or "UNKNOWN" through the system
 * ConnectivityManager. The manager is looked up once and cached. resolveNetworkType first checks
 * that some network is connected, then compares the Wi-Fi and mobile states. updateNetworkType
 * stores the result in networkType. refreshNetworkType runs that update on a pool thread, so the
 * field changes some time after the call returns.
 */
package app.sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.perf.pool.FixedThreadPool;

// 作用 网络的 状态  管理网络的状态
public class NetworkUtil2 {
    // wifi 还是 4G
    public static String networkType = "";

    /**
     * Cached by getConnectivityManager with double-checked locking; volatile so a reference
     * assigned on one thread is seen by others.
     */
    public static volatile ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            synchronized (NetworkUtil2.class) {
                if (connectivityManager == null) {
                    try {
                        // If the lookup throws, the field stays null, resolveNetworkType answers
                        // "UNKNOWN", and the next call tries the lookup again.
                        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    } catch (Throwable e) {
                    }
                }
            }
        }
        return connectivityManager;
    }

    // 网络 是否连接
    public static boolean isAnyNetworkConnected(ConnectivityManager connectivityManager) {
        NetworkInfo[] networkInfoArr = null;
        try {
            // A failure here leaves the array null, which counts as no connection, so
            // resolveNetworkType returns "UNKNOWN" without reading either state.
            networkInfoArr = connectivityManager.getAllNetworkInfo();
        } catch (Throwable e) {
        }
        if (networkInfoArr != null) {
            for (NetworkInfo networkInfo : networkInfoArr) {
                boolean connected = false;
                try {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                    }
                } catch (Throwable e) {
                }
                if (connected) {
                    return true;
                }
            }
        }
        return false;
    }


    public static String resolveNetworkType(Context context) {
        String str;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return "UNKNOWN";
        }
        if (!isAnyNetworkConnected(connectivityManager)) {
            return "UNKNOWN";
        }
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;
        try {
            // 0 表示 移动网络
            mobileState = connectivityManager.getNetworkInfo(0).getState();
        } catch (Throwable e) {
        }
        try {
            //返回成功建立的WIFI连接状态
            wifiState = connectivityManager.getNetworkInfo(1).getState();
        } catch (Throwable e) {
        }
        // Wi-Fi wins when both are up: Wi-Fi CONNECTING with mobile CONNECTED gives "wifi". A
        // state that could not be read stays null and matches neither check, so both unreadable
        // gives "UNKNOWN".
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            str = "wifi";
        } else if (mobileState != NetworkInfo.State.CONNECTED && mobileState != NetworkInfo.State.CONNECTING) {
            str = "UNKNOWN";
        } else {
            str = "mobile";
        }
        return str;
    }


    public static String updateNetworkType(Context context) {
        networkType = resolveNetworkType(context);
        return networkType;
    }

    /**
     * Returns at once; networkType keeps its old value, initially empty, until the pool runs the
     * task.
     */
    public static void refreshNetworkType(final Context context) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateNetworkType(context);
            }
        });
    }

}
