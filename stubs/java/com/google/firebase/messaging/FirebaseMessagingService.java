/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which
 * needs Google Play services (see FirebaseMessaging here). The app's service extends it; a message
 * deliverer creates that service and calls onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called for each message delivered to this app; as in the real class, does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new token is made; as in the real class, does nothing here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
