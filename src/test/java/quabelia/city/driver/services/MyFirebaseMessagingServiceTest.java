package quabelia.city.driver.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;

/** A push message becomes a notification. */
public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void pushMessageIsShownAsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder().addData("title", "New ride request")
                .addData("message", "Howrah Station to Park Street").addData("ride_id", "1").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New ride request", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Howrah Station to Park Street", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
