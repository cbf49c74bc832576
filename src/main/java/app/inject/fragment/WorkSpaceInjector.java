/*
 * Hands a WorkSpacePresenter to a WorkSpaceFragment by writing it straight into the fragment's
 * workSpacePresenter field, replacing any earlier one.
 */
package app.inject.fragment;

import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment;

import app.presenter.WorkSpacePresenter;

public final class WorkSpaceInjector {
    public static void injectPresenter(WorkSpaceFragment target, WorkSpacePresenter presenter) {
        target.workSpacePresenter = presenter;
    }
}
