/*
 * Shows NewRideFragment in a bare AppCompatActivity for a ride row from the backend, and checks
 * what its accept and reject buttons do to that row and to the host. getInstance keeps one shared
 * instance in the static field mInstance, so it is reset before each test. answer() builds, shows,
 * taps and confirms in that order. Each test then waits for the host to finish before asserting.
 */
package quabelia.city.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.driver.RideDetailsActivity;
import quabelia.city.driver.models.Ride;

/** The new-ride offer, which nothing shows yet, shown with a ride. */
public class NewRideFragmentTest extends DriverTest {

    private AppCompatActivity host;

    @Before
    public void forgetTheSharedInstance() throws Exception {
        // mInstance is reached by reflection and set to null, so an instance tied to an earlier
        // test's host is not handed to the next test.
        Field instance = NewRideFragment.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Offers ride 1 and answers the button with yes. */
    private void answer(int button) {
        signInDriver();
        host = Robolectric.setupActivity(AppCompatActivity.class);
        // deepCopy keeps the added token out of the backend's own rides row, which the assertions
        // later read.
        JsonObject row = backend.row("rides", "id", "1").deepCopy();
        row.addProperty("user_gcm_code", "cust-token-rahul-0001");
        NewRideFragment fragment = NewRideFragment.getInstance(host, new Gson().fromJson(row, Ride.class),
                new Location(LocationManager.GPS_PROVIDER));
        fragment.setData("1.2 km", "4 min");
        fragment.show(host.getSupportFragmentManager(), "NewRideFragment");
        // Idling the main looper runs the show transaction, so requireView returns the fragment's
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        // The button asks for confirmation; the positive button of the latest AlertDialog confirms
        // it.
        fragment.requireView().findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptedOfferOpensTheRide() {
        answer(R.id.btnAccept);
        waitFor(host::isFinishing);
        // Accepting leaves status_ride at "3" and starts RideDetailsActivity with the ride's id.
        assertEquals("3", backend.row("rides", "id", "1").get("status_ride").getAsString());
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("ride_id"));
    }

    @Test
    public void aSecondOfferShowsItsOwnRide() {
        signInDriver();
        host = Robolectric.setupActivity(AppCompatActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The first call creates the shared instance for ride 1. The fragment from the second call
        // must show ride 2's pick-up address.
        NewRideFragment.getInstance(host, new Gson().fromJson(backend.row("rides", "id", "1"), Ride.class), here);
        NewRideFragment fragment = NewRideFragment.getInstance(host, new Gson().fromJson(backend.row("rides", "id", "2"), Ride.class), here);
        fragment.show(host.getSupportFragmentManager(), "NewRideFragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Salt Lake Sector V, Kolkata", ((TextView) fragment.requireView().findViewById(R.id.textPickUpAddress)).getText().toString());
    }

    @Test
    public void rejectedOfferCloses() {
        answer(R.id.btnReject);
        waitFor(host::isFinishing);
        // Rejecting leaves status_ride at "2".
        assertEquals("2", backend.row("rides", "id", "1").get("status_ride").getAsString());
    }
}
