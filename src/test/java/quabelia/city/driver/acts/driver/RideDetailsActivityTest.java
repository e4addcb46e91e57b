/*
 * Drives one ride's details screen, loaded through the "ride_id" extra, through each driver
 * action: call, map, accept, start trip, pickup with an OTP, end trip and mark paid. open signs
 * the driver in and waits for an expected status, and act taps a button, confirms the dialog and
 * waits for the next status. Both keep the controller and activity in fields so a test can also
 * drive the lifecycle. Further cases cover a declined dialog, a stop and restart, an unknown ride
 * and a state change the server refuses.
 */
package quabelia.city.driver.acts.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.utils.LocationUtils;
import quabelia.city.driver.utils.Prefs;

/** A ride's details and its way from request to paid. */
public class RideDetailsActivityTest extends DriverTest {

    private ActivityController<RideDetailsActivity> controller;
    private RideDetailsActivity activity;

    private void open(String rideId, String status) {
        signInDriver();
        controller = Robolectric.buildActivity(RideDetailsActivity.class,
                new Intent(app, RideDetailsActivity.class).putExtra("ride_id", rideId)).setup();
        activity = controller.get();
        // The ride loads asynchronously; waiting on the status text ensures its data is in before
        // any button is used.
        waitFor(() -> status.contentEquals(text(R.id.textStatus)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the action, says yes, and waits for the ride to show the new state. */
    private void act(int button, String status) {
        click(activity, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> status.contentEquals(text(R.id.textStatus)));
    }

    @Test
    public void driverTakesARideFromRequestToPaid() {
        open("1", "Pending");
        click(activity, R.id.btnCall);
        // The call button dials the customer's number as a tel: URI.
        assertEquals("tel:+919830011111", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.btnMap);
        // The map button targets the maps app package, not a browser.
        assertEquals("com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        act(R.id.btnAccept, "Accepted");
        // Accepting sends a push to the customer's token; it can land after the status changes, so
        // it is awaited separately.
        waitFor(() -> backend.row("pushes", "to", "cust-token-rahul-0001") != null);
        act(R.id.btnStartTrip, "Trip started");
        // The tracking key is the ride id followed by the driver id; for example, ride "1" and
        // driver id "7" give "17".
        String key = "1" + driver.getId();
        assertEquals(key, new Prefs(activity).getTrackingKey());
        // After the device moves, the position should appear under tracking/<key>/location.
        moveTo(22.58, 88.34);
        waitFor(() -> FirebaseDatabase.getValue("tracking/" + key + "/location") != null);

        click(activity, R.id.btnMarkPickedUp);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        TextView otp = otpDialog.findViewById(R.id.fieldOtp);
        // Waits until the ride row has arrived_at, so the pickup call has reached the server
        // before a code is entered.
        waitFor(() -> backend.row("rides", "id", "1").has("arrived_at"));
        otp.setText("1234");
        otpDialog.findViewById(R.id.btnSubmit).performClick();
        // The server checks the code.
        waitFor(() -> ShadowToast.showedToast("OTP Mismatch"));
        // A wrong code leaves status_ride at "4".
        assertEquals("4", backend.row("rides", "id", "1").get("status_ride").getAsString());
        click(activity, R.id.btnMarkPickedUp);
        otpDialog = ShadowDialog.getLatestDialog();
        ((TextView) otpDialog.findViewById(R.id.fieldOtp)).setText("4821");
        otpDialog.findViewById(R.id.btnSubmit).performClick();
        // The matching code moves the ride to "On ride", and location updates are no longer
        // requested.
        waitFor(() -> "On ride".contentEquals(text(R.id.textStatus)));
        assertFalse(LocationUtils.requestingLocationUpdates(activity));

        act(R.id.btnEndTrip, "Completed");
        // Marking paid leaves the status text at "Completed"; the change shows instead in the cash
        // text, status_payment, and pstatus "1" in tracking.
        act(R.id.btnMarkPaid, "Completed");
        waitFor(() -> text(R.id.textCash).contains("Paid"));
        assertEquals("Paid", backend.row("rides", "id", "1").get("status_payment").getAsString());
        assertEquals("1", FirebaseDatabase.getValue("tracking/" + key + "/pstatus"));
    }

    @Test
    public void answeringNoOrGoingBackLeavesTheScreenUsable() {
        open("1", "Pending");
        click(activity, R.id.btnAccept);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A "no" answer only closes the dialog, and the wait lasts until no dialog is showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // Away and back: the screen is bound to the location service again.
        controller.pause().stop().restart().resume();
        // After the restart exactly one connection is bound, so binding again does not stack a
        // second one.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // A ride that does not load: back still leads to the dashboard.
        activity = Robolectric.buildActivity(RideDetailsActivity.class,
                new Intent(app, RideDetailsActivity.class).putExtra("ride_id", "99")).setup().get();
        // Ride "99" is not in the backend, so loading ends in the not-found toast.
        waitFor(() -> ShadowToast.showedToast("Ride not found"));
        activity.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheRidesStateNoLongerAllowsIsRefused() {
        open("1", "Pending");
        // The ride's status is changed on the server after the screen has loaded it.
        backend.row("rides", "id", "1").addProperty("status_ride", "2");
        // The status text stays "Pending" because the server refuses the accept.
        act(R.id.btnAccept, "Pending");
        waitFor(() -> "Not allowed: the ride's status is 2".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // store_id is still empty, so the refused accept did not assign the ride.
        assertTrue(backend.row("rides", "id", "1").get("store_id").getAsString().isEmpty());
    }
}
