package quabelia.city.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.utils.LocationUtils;
import quabelia.city.driver.utils.Prefs;

/**
 * J16: the ride pop-up, shown as the dashboard shows it (argument ride_id), here on a plain host
 * screen.
 */
public class RideDetailsFragmentTest extends DriverTest {

    private AppCompatActivity host;
    private View sheet;

    private void show(String rideId, String status) {
        host = Robolectric.setupActivity(AppCompatActivity.class);
        RideDetailsFragment fragment = new RideDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ride_id", rideId);
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "RideDetailsFragment");
        shadowOf(Looper.getMainLooper()).idle();
        sheet = fragment.requireView();
        waitFor(() -> status.contentEquals(((TextView) sheet.findViewById(R.id.textStatus)).getText()));
    }

    /** Drags the handle to the end of its track. */
    private void swipe(int handleId) {
        View handle = sheet.findViewById(handleId);
        float end = ((View) handle.getParent()).getWidth() - handle.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, end, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, end, 0, 0));
    }

    @Test
    public void swipeAcceptTakesTheRideAsTheCurrentOne() {
        signInDriver();
        show("1", "Pending");
        swipe(R.id.swipe_handle);
        waitFor(() -> "Accepted".contentEquals(((TextView) sheet.findViewById(R.id.textStatus)).getText()));
        assertEquals("3", backend.row("rides", "id", "1").get("status_ride").getAsString());
        assertEquals("1", new Prefs(host).getCurrentRideId());
        waitFor(() -> backend.row("pushes", "to", "cust-token-rahul-0001") != null);
    }

    @Test
    public void swipeRejectGivesTheRideBackToTheDashboard() {
        signInDriver();
        show("2", "Pending");
        swipe(R.id.swipe_handle_reject);
        waitFor(host::isFinishing);
        assertEquals("2", backend.row("rides", "id", "2").get("status_ride").getAsString());
        assertEquals("", new Prefs(host).getCurrentRideId());
        Intent dashboard = shadowOf(host).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void startedRideSharesTheLiveLocation() {
        signInDriver();
        backend.row("rides", "id", "3").addProperty("status_ride", "4");
        backend.row("rides", "id", "3").addProperty("store_id", driver.getId());
        show("3", "Trip started");
        assertFalse(LocationUtils.requestingLocationUpdates(host));
        sheet.findViewById(R.id.btn_share_live_location).performClick();
        assertTrue(LocationUtils.requestingLocationUpdates(host));
        assertEquals("3" + driver.getId(), new Prefs(host).getTrackingKey());
    }
}
