/*
 * Converts dp to whole pixels using the screen density, rounded to the nearest pixel: 10 dp at
 * density 2.75 is 27.5, which gives 28.
 */
package app.bootstrap;

import android.content.Context;

public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
