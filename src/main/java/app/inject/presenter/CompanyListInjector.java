/*
 * Assigns the given CompanyListPresenter to a CompanyListActivity's companyListPresenter field; a
 * null presenter is stored as it is.
 */
package app.inject.presenter;

import com.rallevex.portalmobile.ui.activity.CompanyListActivity;

import app.presenter.CompanyListPresenter;

public final class CompanyListInjector {
    public static void injectPresenter(CompanyListActivity target, CompanyListPresenter presenter) {
        target.companyListPresenter = presenter;
    }
}
