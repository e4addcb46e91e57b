/*
 * Opens DashboardActivity with the intents that bring up RideDetailsFragment, drives its swipe
 * handles and buttons, and checks the ride rows, the current ride id in Prefs and the pushes the
 * backend records. show() saves the driver, builds the dashboard, waits for the fragment by tag
 * and then for its status text, so every assertion starts from a loaded sheet. Where a late answer
 * matters, the test synchronizes on the backend so the UI steps inside the block run before that
 * answer.
 */
package quabelia.city.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.utils.LocationUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;

/**
 * The ride pop-up on the dashboard, opened as the ride notification opens it (show_fragment,
 * ride_id) or for the stored current ride.
 */
public class RideDetailsFragmentTest extends DriverTest {

    private ActivityController<DashboardActivity> controller;
    private View sheet;

    private void show(Intent intent, String status) {
        // The driver is saved with user status "1" before setup, so the dashboard starts with this
        // stored driver.
        driver.setUserStatus("1");
        Storage.saveUserStore(app, driver);
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("RideDetailsFragment") != null);
        sheet = controller.get().getSupportFragmentManager().findFragmentByTag("RideDetailsFragment").requireView();
        // getText returns a CharSequence, hence contentEquals; the wait ends once the sheet's load
        // has filled in the expected status.
        waitFor(() -> status.contentEquals(((TextView) sheet.findViewById(R.id.textStatus)).getText()));
    }

    private void showNotified(String rideId) {
        // These two extras are what the ride notification puts in its intent; a notified ride
        // shows as Pending.
        show(new Intent(app, DashboardActivity.class).putExtra("show_fragment", true).putExtra("ride_id", rideId), "Pending");
    }

    /** Drags the handle to the end of its track. */
    private void swipe(int handleId) {
        View handle = sheet.findViewById(handleId);
        // The handle is dragged to its track's width, minus its own width, minus one pixel: for a
        // 300 px track and a 60 px handle, x reaches 239. All three events share one timestamp.
        float end = ((View) handle.getParent()).getWidth() - handle.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, end, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, end, 0, 0));
    }

    @Test
    public void swipeAcceptTakesTheRideAsTheCurrentOne() {
        signInDriver();
        showNotified("1");
        swipe(R.id.swipe_handle);
        waitFor(() -> "Accepted".contentEquals(((TextView) sheet.findViewById(R.id.textStatus)).getText()));
        assertEquals("3", backend.row("rides", "id", "1").get("status_ride").getAsString());
        assertEquals("1", new Prefs(app).getCurrentRideId());
        // Accepting also sends a push to the customer's token, which the pushes table records.
        waitFor(() -> backend.row("pushes", "to", "cust-token-rahul-0001") != null);
    }

    @Test
    public void swipeRejectGivesTheRideBackToTheDashboard() {
        signInDriver();
        showNotified("2");
        swipe(R.id.swipe_handle_reject);
        waitFor(controller.get()::isFinishing);
        assertEquals("2", backend.row("rides", "id", "2").get("status_ride").getAsString());
        assertEquals("", new Prefs(app).getCurrentRideId());
        Intent dashboard = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard goes, with its pop-up: that must not load the rejected ride again (an
        // answer to a pop-up that has gone would crash the app).
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        synchronized (backend) {
            // The last request naming ride_id=2 must be the status change; a later one would mean
            // the rejected ride was loaded again. The log is read under the backend's lock so it
            // cannot grow meanwhile.
            String last = backend.log.stream().filter(call -> call.contains("ride_id=2")).reduce((a, b) -> b).get();
            assertTrue(last, last.contains("change_ride_status"));
        }
    }

    private long sheets() {
        // Counts RideDetailsFragment instances under any tag, so a duplicate sheet added on
        // recreation makes the count 2.
        return controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RideDetailsFragment).count();
    }

    @Test
    public void theCurrentRideNotifiedAgainHasOneSheetThatMayCloseWhileItLoads() {
        signInDriver();
        // Both the stored current ride and the notification point to ride 1, yet only one sheet
        // may show.
        new Prefs(app).setCurrentRideId("1");
        showNotified("1");
        assertEquals(1, sheets());
        // Turned (recreated): the sheet comes back once; closed while it loads, its late answer
        // is dropped.
        synchronized (backend) {
            // Under the backend's lock, the recreated sheet's request stays unanswered until after
            // it is dismissed. The half-second wait below lets that late answer run, and the test
            // passes if nothing throws.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, sheets());
            ((RideDetailsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("RideDetailsFragment")).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void currentRideSharesTheLiveLocation() {
        signInDriver();
        // The backend's row is changed in place: ride 3 gets status "4" and this driver as
        // store_id, then becomes the current ride, so a plain dashboard intent opens its sheet
        // showing Trip started.
        backend.row("rides", "id", "3").addProperty("status_ride", "4");
        backend.row("rides", "id", "3").addProperty("store_id", driver.getId());
        new Prefs(app).setCurrentRideId("3");
        show(new Intent(app, DashboardActivity.class), "Trip started");
        assertFalse(LocationUtils.requestingLocationUpdates(app));
        sheet.findViewById(R.id.btn_share_live_location).performClick();
        assertTrue(LocationUtils.requestingLocationUpdates(app));
        // The tracking key is the ride id followed by the driver's id.
        assertEquals("3" + driver.getId(), new Prefs(app).getTrackingKey());
    }
}
