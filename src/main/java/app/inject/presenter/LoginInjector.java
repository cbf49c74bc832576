/*
 * Gives a LoginActivity its LoginPresenter by writing the presenter straight into the activity's
 * loginPresenter field.
 */
package app.inject.presenter;

import com.rallevex.portalmobile.ui.activity.LoginActivity;

import app.presenter.LoginPresenter;

public final class LoginInjector {

    public static void injectPresenter(LoginActivity target, LoginPresenter presenter) {
        target.loginPresenter = presenter;
    }


}
