/*
 * Wraps a directly built short Toast whose view and position the caller sets.
 */
package app.tip.toast.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A short toast showing a custom view at a chosen place.
 */
public class TipToast {
    private final Toast toast;

    public TipToast(Context context) {
        // Built on the application context so the toast does not keep an activity alive.
        toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void setView(View view) {
        toast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    /**
     * A Toast created this way throws on show if setView was never called.
     */
    public void show() {
        toast.show();
    }
}
