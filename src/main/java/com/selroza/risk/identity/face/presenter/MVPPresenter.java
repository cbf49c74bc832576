/*
 * Lifecycle calls a screen forwards to each presenter: start, stop and destroy.
 */
package com.selroza.risk.identity.face.presenter;

public interface MVPPresenter {
    void onStrart();

    void onStop();

    void onDestroy();
}
