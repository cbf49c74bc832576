/*
 * Sets an AboutPortalActivity's mPresenter field to the given AboutPresenter by direct assignment,
 * without any check.
 */
package app.inject.presenter;

import com.rallevex.portalmobile.ui.activity.AboutPortalActivity;

import app.presenter.AboutPresenter;

public final class AboutPortalInjector {
    public static void injectPresenter(AboutPortalActivity target, AboutPresenter presenter) {
        target.mPresenter = presenter;
    }
}
