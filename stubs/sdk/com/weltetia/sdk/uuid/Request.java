// Stand-in for the device id SDK (com.weltetia.sdk.uuid): one id query.
package com.weltetia.sdk.uuid;

import android.content.Context;

public class Request {
    private final Context context;
    private final boolean reGenerate;

    public Request(Context context, boolean reGenerate) {
        this.context = context;
        this.reGenerate = reGenerate;
    }

    public Context getContext() {
        return context;
    }

    public boolean shouldReGenerate() {
        return reGenerate;
    }

    /**
     * Fills the device slot (imei, mac) of the store. Apps can't read either on current Android, so
     * the slot stays as stored.
     */
    public void initSlot() {
    }
}
