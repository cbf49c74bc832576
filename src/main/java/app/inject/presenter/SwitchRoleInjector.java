/*
 * Wires a SwitchRolePresenter into a SwitchRoleActivity by assigning it to the activity's
 * switchRolePresenter field; a later call overwrites the earlier presenter.
 */
package app.inject.presenter;

import com.rallevex.portalmobile.ui.activity.SwitchRoleActivity;

import app.presenter.SwitchRolePresenter;

public final class SwitchRoleInjector {

    public static void injectPresenter(SwitchRoleActivity target,
                                       SwitchRolePresenter switchRolePresenter) {
        target.switchRolePresenter = switchRolePresenter;
    }


}
