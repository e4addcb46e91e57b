package quabelia.city.driver.services;

import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the app's push messages (ride requests, orders, announcements) and shows each one as
 * a notification through NotificationHelper.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new NotificationHelper(this, Const.NOTIFICATION_CHANNEL_ID, Const.NOTIFICATION_CHANNEL_NAME)
                .showNotification(remoteMessage, (int) System.currentTimeMillis());
    }
}
