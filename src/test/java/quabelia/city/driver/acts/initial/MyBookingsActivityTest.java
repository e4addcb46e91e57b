/*
 * Checks the bookings dashboard for a driver and for another account, and the path a pushed ride
 * request takes. Each tile test signs in, changes backend rows where needed and starts the screen.
 * It then waits for the list adapter to hold six tiles before reading counts from the rendered
 * rows. The push tests rely on the screen registering a receiver for the new-ride action while it
 * is alive. A message handed to the messaging service then reaches that receiver, which starts the
 * ride details screen, while the posted notification's tap leads to the dashboard.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.driver.RideDetailsActivity;
import quabelia.city.driver.acts.driver.RidesActivity;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.services.MyFirebaseMessagingService;
import quabelia.city.driver.utils.Const;

/** The booking tiles of a driver and of a service account; a ride request pushed to the device. */
public class MyBookingsActivityTest extends DriverTest {

    @Test
    public void tilesCountTheDriversRidesAndOpenThem() {
        signInDriver();
        // Ride 2 gets status "3" and is tied to the signed-in driver, so it adds to that driver's
        // counts; the expected values on tiles 0 and 1 depend on these two changes.
        backend.row("rides", "id", "2").addProperty("status_ride", "3");
        backend.row("rides", "id", "2").addProperty("store_id", driver.getId());
        MyBookingsActivity activity = Robolectric.setupActivity(MyBookingsActivity.class);
        RecyclerView list = activity.findViewById(R.id.listDashboard);
        // The adapter is set only after the backend answers, so the wait checks for a non-null
        // adapter as well as all six tiles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Idling the main looper lets the list lay out its rows, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.textCount)).getText().toString());
        assertEquals("Accepted", ((TextView) list.getChildAt(1).findViewById(R.id.textTitle)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.textCount)).getText().toString());
        // Tile 0 opens the rides list; its extras carry the status key "1" and a latitude string.
        list.getChildAt(0).performClick();
        Intent rides = shadowOf(activity).getNextStartedActivity();
        assertEquals(RidesActivity.class.getName(), rides.getComponent().getClassName());
        assertEquals("1", rides.getStringExtra("key_status"));
        assertEquals("22.57", rides.getStringExtra("lat"));
    }

    @Test
    public void serviceTilesCountTheOrdersPlacedWithEveryStoreByStatus() {
        // Signing in a non-driver account with no row changes yields tile 0 reading 2 and tile 3
        // reading 1 from the seeded data.
        signIn("2");
        RecyclerView list = Robolectric.setupActivity(MyBookingsActivity.class).findViewById(R.id.listDashboard);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.textCount)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(3).findViewById(R.id.textCount)).getText().toString());
    }

    @Test
    public void theScreenReadsTheLocationOnceAndLeavesNoRideListenerBehind() {
        signInDriver();
        ActivityController<MyBookingsActivity> controller = Robolectric.buildActivity(MyBookingsActivity.class).setup();
        Intent newRide = new Intent(Const.ReceiverAction.NEW_RIDE);
        // The receiver appears only once the screen's setup has run, so the wait comes before the
        // listener count is read.
        waitFor(() -> shadowOf(app).hasReceiverForIntent(newRide));
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // Exactly one location listener shows the screen asks for updates a single time.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        // Driving the lifecycle to destroy must unregister the new-ride receiver; a leftover one
        // would keep reacting to pushes after the screen is gone.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(newRide));
    }

    @Test
    public void pushedRideRequestOpensTheRideAndItsNotificationTheDashboard() {
        signInDriver();
        MyBookingsActivity activity = Robolectric.setupActivity(MyBookingsActivity.class);
        // A push only reaches this screen once its receiver exists, so the message is delivered
        // after this wait.
        waitFor(() -> shadowOf(app).hasReceiverForIntent(new Intent(Const.ReceiverAction.NEW_RIDE)));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The data keys match a server push: the tag marks it as a new-ride request and ride_id
        // names the ride whose details should open.
        service.onMessageReceived(new RemoteMessage.Builder().addData("title", "New ride request")
                .addData("message", "Salt Lake to the airport").addData("ride_id", "2").addData("tag", "newriderequest").build());
        // Idling delivers the broadcast to the screen's receiver before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The started intent is replayed into a real details screen, proving it carries enough to
        // load ride 2; the wait ends once the rider's name arrives.
        RideDetailsActivity ride = Robolectric.buildActivity(RideDetailsActivity.class, details).setup().get();
        TextView name = ride.findViewById(R.id.textName);
        waitFor(() -> "Priya Das".contentEquals(name.getText()));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The pending intent is unwrapped to its saved intent so its target and extras can be
        // checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("show_fragment", false));
        assertEquals("2", tap.getStringExtra("ride_id"));
    }
}
