package com.zensarix.android.sendr;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this installation's push token from the push host and saves it for the signed-in user;
 * Defines.saveNotificationToken registers it on the server when it changed.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // SendrActivity saves the id of the user it shows; before any sign-in there is nobody to
        // register the token for.
        long userId = PreferenceManager.getDefaultSharedPreferences(this).getLong(Defines.CURRENT_USER_ID, 0);
        if (userId == 0) {
            return;
        }
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Defines.saveNotificationToken(this, userId, Defines.GCM_NOTIFICATION_SERVER, token, "", "");
        } catch (IOException e) {
            Log.d(TAG, "Failed to get the push token", e);
        }
    }
}
