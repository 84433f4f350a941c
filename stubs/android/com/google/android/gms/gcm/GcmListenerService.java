/*
 * Stand-in for the push host's GcmListenerService (play-services-gcm is served by no registry
 * here). The push host delivers a message by calling onMessageReceived; here that is whoever plays
 * the host (the tests).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
