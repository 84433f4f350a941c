package com.zensarix.android.sendr;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SendrInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "SendrInstanceIDLS";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Let the registration service fetch and register the new token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
