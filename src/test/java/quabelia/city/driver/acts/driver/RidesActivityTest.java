package quabelia.city.driver.acts.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.services.LocationService;

/** J14: the ride requests offered to a driver, and accepting one. */
public class RidesActivityTest extends AppTest {

    @Test
    public void acceptedRequestBecomesTheDriversAndTheCustomerIsTold() {
        Store driver = signIn("3");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                Robolectric.setupService(LocationService.class).onBind(null));
        RidesActivity activity = Robolectric.buildActivity(RidesActivity.class, new Intent(app, RidesActivity.class)
                .putExtra("key_title", "Requests").putExtra("key_status", "1")
                .putExtra("lat", "22.57").putExtra("lng", "88.36")).setup().get();
        RecyclerView list = activity.findViewById(R.id.listItems);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rahul Sen", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        row.findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        JsonObject ride = backend.row("rides", "id", "1");
        assertEquals("3", ride.get("status_ride").getAsString());
        assertEquals(driver.getId(), ride.get("store_id").getAsString());
        waitFor(() -> !backend.rows("pushes", "to", "cust-token-rahul-0001").isEmpty());
        JsonObject data = backend.row("pushes", "to", "cust-token-rahul-0001").getAsJsonObject("data");
        assertEquals("request_accepted", data.get("type").getAsString());
        assertEquals("4821", data.get("otp").getAsString());
    }
}
