package com.zensarix.android.sendr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class SendrGcmListenerService extends GcmListenerService {

    private static final String TAG = "SendrGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }
        Defines.sendNotification(this);
        Intent localIntent = new Intent("messageReceived");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
