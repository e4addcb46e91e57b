/*
 * Opens the rides list for one status, passed as key_status together with a fixed lat/lng, and
 * acts on rows through their buttons. Accepting the first of three requests removes it from the
 * list, assigns the ride to the driver with status_ride "3", and pushes a request_accepted message
 * carrying the ride's OTP to the customer. The second case first gives ride 3 status "4" under
 * this driver, then submits its OTP, so the ride leaves the list opened for "3" and becomes "5".
 */
package quabelia.city.driver.acts.driver;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.DriverTest;
import quabelia.city.driver.R;

/** The driver's rides of one status, and their row buttons. */
public class RidesActivityTest extends DriverTest {

    private RecyclerView open(String status, int rows) {
        RidesActivity activity = Robolectric.buildActivity(RidesActivity.class, new Intent(app, RidesActivity.class)
                .putExtra("key_title", "Rides").putExtra("key_status", status)
                .putExtra("lat", "22.57").putExtra("lng", "88.36")).setup().get();
        RecyclerView list = activity.findViewById(R.id.listItems);
        // Waiting for an exact row count proves both that the load finished and that the status
        // filter applied.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void acceptedRequestBecomesTheDriversAndTheCustomerIsTold() {
        signInDriver();
        RecyclerView list = open("1", 3);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rahul Sen", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        row.findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The accepted ride drops out of the list, leaving two of the three.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        JsonObject ride = backend.row("rides", "id", "1");
        assertEquals("3", ride.get("status_ride").getAsString());
        assertEquals(driver.getId(), ride.get("store_id").getAsString());
        // The push can follow the list update, so it is awaited on its own.
        waitFor(() -> !backend.rows("pushes", "to", "cust-token-rahul-0001").isEmpty());
        JsonObject data = backend.row("pushes", "to", "cust-token-rahul-0001").getAsJsonObject("data");
        assertEquals("request_accepted", data.get("type").getAsString());
        assertEquals("4821", data.get("otp").getAsString());
    }

    @Test
    public void acceptedRidesHoldTheStartedOneUntilItsCustomerIsPickedUp() {
        signInDriver();
        // The row is edited in the backend before the screen opens, so the list loads the changed
        // ride.
        backend.row("rides", "id", "3").addProperty("status_ride", "4");
        backend.row("rides", "id", "3").addProperty("store_id", driver.getId());
        RecyclerView list = open("3", 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMarkPickedUp).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((TextView) otp.findViewById(R.id.fieldOtp)).setText("1157");
        otp.findViewById(R.id.btnSubmit).performClick();
        // The ride leaves the list once the pickup with the right code succeeds.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("5", backend.row("rides", "id", "3").get("status_ride").getAsString());
    }
}
