/*
 * Routes Activity create, touch and stop notifications through one shared static listener, so
 * callers can report events without knowing who handles them. The default listener ignores every
 * call; behaviour changes only when code reassigns the public field.
 */
package app.bootstrap;

import android.app.Activity;
import android.view.MotionEvent;

public class ActivityEventHelper {

  public static ActivityListener listener = new ActivityListener() {
    @Override
    public void onCreated(Activity activity) {

    }

    @Override
    public void onTouched(Activity activity, MotionEvent event) {

    }

    @Override
    public void onStopped(Activity activity) {

    }
  };

  /**
   * 分发触摸事件
   */
  public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
    // The listener is called on the caller's thread without a null check, so the field must never
    // be set to null.
    listener.onTouched(activity, event);
  }

  public static void notifyStopped(Activity activity) {
    listener.onStopped(activity);
  }

  public static void notifyCreated(Activity activity) {
    listener.onCreated(activity);
  }

  public interface ActivityListener {
    void onCreated(Activity activity);

    void onTouched(Activity activity, MotionEvent event);

    void onStopped(Activity activity);
  }
}
