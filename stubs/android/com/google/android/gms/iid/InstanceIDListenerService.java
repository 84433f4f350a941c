/*
 * Stand-in for the push host's InstanceIDListenerService: the host calls onTokenRefresh when the
 * installation's token changes; here that is whoever plays the host (the tests).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
