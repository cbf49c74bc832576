/*
 * Adapts one provider run into an Observable that emits one LocationInfo and completes.
 * Subscribing creates a provider through LocationProviderFactory with this object as callback,
 * then starts it. The first fix reported is forwarded to the subscriber, followed by onComplete.
 */
package app.locate.rx;

import app.locate.provider.LocationHub;
import app.locate.provider.LocationProvider;
import app.locate.provider.LocationProviderFactory;

import com.velvafen.mobile.android.module.locate.bean.LocationInfo;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class LocationObservable extends Observable<LocationInfo> implements LocationProvider.LocationCallback {

    public LocationHub.LocationConfig config = null;
    public LocationProvider locator = null;
    /**
     * Holds only the most recent subscriber; a second subscription to the same instance replaces
     * it.
     */
    public Observer<? super LocationInfo> observer = null;

    public LocationObservable(LocationHub.LocationConfig config) {
        this.config = config;
    }

    @Override
    public void onLocation(LocationInfo loc) {
        observer.onNext(loc);
        observer.onComplete();
    }

    @Override
    public void subscribeActual(@NonNull Observer<? super LocationInfo> observer) {
        this.observer = observer;
        observer.onSubscribe(Disposable.empty());

        try {
            locator = LocationProviderFactory.create(config.getProvider(), this, config.getContext(), config.getDeviceId());
            locator.start();
        } catch (Exception e) {
            // This also covers an unknown provider type. The factory returns null, so calling
            // start throws NullPointerException, which ends here.
            observer.onError(e);
        }
    }

}
