/*
 * Contract for a location source that begins locating on start and reports through a callback.
 */
package app.locate.provider;

import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

public interface LocationProvider {

    void start();

    interface LocationCallback {
        void onLocation(LocationInfo info);
    }
}
