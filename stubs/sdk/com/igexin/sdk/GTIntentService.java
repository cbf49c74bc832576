/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the app's subclass gets the client id and the
 * pass-through messages. The SDK side (PushManager here) delivers them as start intents carrying the client id or
 * the message payload.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.extra.PAYLOAD";

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                GTTransmitMessage msg = new GTTransmitMessage();
                msg.setPayload(intent.getStringExtra(EXTRA_PAYLOAD));
                onReceiveMessageData(this, msg);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
