/*
 * Static entry point that creates a TipToast for the given context.
 */
package app.tip.toast;

import android.content.Context;

import app.tip.toast.ui.TipToast;

public final class TipToastFactory {
    private TipToastFactory() {
    }

    public static TipToast create(Context context) {
        return new TipToast(context);
    }
}
