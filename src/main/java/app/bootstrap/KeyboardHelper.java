/*
 * Opens the soft keyboard for a view half a second after the call. It runs on a one-shot Timer
 * thread that cancels itself once the task runs, and a null view makes the task do nothing.
 */
package app.bootstrap;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardHelper {
    public static void showKeyboardDelayed(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                }
            }
        }, 500);
    }
}
