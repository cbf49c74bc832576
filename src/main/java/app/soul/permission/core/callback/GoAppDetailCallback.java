/*
 * Called on return from app details settings, with result data.
 */
package app.soul.permission.core.callback;

import android.content.Intent;

public interface GoAppDetailCallback {
    void onBackFromAppDetail(Intent data);
}
