/*
 * Feeds RemoteMessage data straight to the app's messaging service and to NotificationHelper, then
 * reads the posted notifications from Robolectric's NotificationManager shadow. The first test
 * checks that the title and message data keys become the notification's title and text. The second
 * posts two ride notifications under ids 1 and 2 and checks that the older one's content intent
 * still carries its own ride_id.
 */
package quabelia.city.driver.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NotificationHelper;

/** A push message becomes a notification. */
public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void pushMessageIsShownAsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Only data keys are set, with no notification payload, and onMessageReceived is called
        // directly.
        service.onMessageReceived(new RemoteMessage.Builder().addData("title", "New ride request")
                .addData("message", "Howrah Station to Park Street").addData("ride_id", "1").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New ride request", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Howrah Station to Park Street", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachRideNotificationOpensItsOwnRide() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationHelper helper = new NotificationHelper(app, Const.NOTIFICATION_CHANNEL_ID, Const.NOTIFICATION_CHANNEL_NAME);
        // The last argument is the notification id; distinct ids 1 and 2 keep both notifications
        // posted.
        helper.showNotification(new RemoteMessage.Builder().addData("title", "New ride request").addData("ride_id", "1").build(), 1);
        helper.showNotification(new RemoteMessage.Builder().addData("title", "New ride request").addData("ride_id", "2").build(), 2);
        Notification older = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Had the two pending intents been merged, notification 1 would open ride 2; its saved
        // intent must still carry ride_id "1".
        assertEquals("1", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("ride_id"));
    }
}
