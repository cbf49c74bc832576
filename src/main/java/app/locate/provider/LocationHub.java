/*
 * Process-wide entry point for locating. getInstance lazily creates one shared hub. observe wraps
 * a LocationConfig in a new LocationObservable, and each subscription to it builds and starts the
 * provider the config names. The AMap and type-2 providers also pass each fix to publish.
 * LocationConfig is a mutable holder whose provider, context and deviceId are read when a
 * subscription starts.
 */
package app.locate.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import app.locate.rx.LocationObservable;

import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class LocationHub {

    public static LocationHub instance;

    public static LocationHub getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating a hub.
        if (instance == null){
            synchronized (LocationHub.class) {
                if (instance == null) {
                    instance = new LocationHub();
                }
                return instance;
            }
        }
        return instance;
    }

    public void publish(LocationInfo info) {
    }

    @NonNull
    public final Observable<LocationInfo> observe(@NonNull LocationConfig config) {
        // Nothing starts here; locating begins only when the returned Observable is subscribed.
        return new LocationObservable(config);
    }

    public static final class LocationConfig {

        public int provider;
        public Context context;
        public boolean useSysGps;
        public String deviceId;
        public long minTime;
        public long minDistance;

        public Context getContext() {
            return context;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public int getProvider() {
            return provider;
        }

        public void setProvider(int provider) {
            this.provider = provider;
        }

        public void setUseSysGps(boolean useSysGps) {
            this.useSysGps = useSysGps;
        }

        public void setMinDistance(long minDistance) {
            this.minDistance = minDistance;
        }

        public void setMinTime(long minTime, TimeUnit unit) {
            // Stored in milliseconds, e.g. setMinTime(2, TimeUnit.SECONDS) stores 2000.
            this.minTime = unit.toMillis(minTime);
        }

        @Override
        public String toString() {
            return "Config{" +
                    "minTime=" + minTime +
                    ", minDistance=" + minDistance +
                    ", provider=" + provider +
                    ", context=" + context +
                    ", useSysGPS=" + useSysGps +
                    ", deviceId='" + deviceId + '\'' +
                    '}';
        }
    }
}
