/*
 * Writes the given MainPresenter into a MainActivity's mPresenter field, replacing any earlier
 * value.
 */
package app.portal;

import com.rallevex.portalmobile.MainActivity;

public final class PresenterInjector {
  public static void injectPresenter(MainActivity activity, MainPresenter presenter) {
    activity.mPresenter = presenter;
  }
}
