/*
 * Tests VehicleInfoActivity in its two modes: with a "key_id" extra it registers a vehicle during
 * onboarding and then opens KYC, and with "data" set to true it loads the saved vehicle for
 * editing and only finishes. open() waits for the vehicle-type list and lays it out, and fill()
 * picks a type and types into the fields. Results are checked in the backend's "vehicles" row and
 * in Storage. The second test removes the store row first, so the server refuses the save.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Storage;

/** The vehicle is registered during onboarding, then edited from the dashboard. */
public class VehicleInfoActivityTest extends AppTest {

    private VehicleInfoActivity open(Intent intent) {
        VehicleInfoActivity activity = Robolectric.buildActivity(VehicleInfoActivity.class, intent).setup().get();
        // The list's adapter is set only once the vehicle types have loaded, so open() waits for
        // it.
        RecyclerView list = activity.findViewById(R.id.listVehicleTypes);
        waitFor(() -> list.getAdapter() != null);
        // RecyclerView binds rows only after a measure and layout pass; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 400);
        return activity;
    }

    /** Picks the second vehicle type (Car) and fills the fields. */
    private void fill(VehicleInfoActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listVehicleTypes);
        // Position 1 is the second row, and it is saved as vehicle_type_id "2".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        type(activity, R.id.fieldBrand, "Maruti");
        type(activity, R.id.fieldModel, "Dzire");
        type(activity, R.id.fieldColor, "White");
        type(activity, R.id.fieldNumberPlate, "WB02AB1234");
        type(activity, R.id.fieldNumberOfPassengers, "4");
    }

    @Test
    public void onboardingSavesTheVehicleAndEditingShowsIt() {
        Store store = signIn("3");
        VehicleInfoActivity activity = open(new Intent().putExtra("key_id", store.getId()));
        RecyclerView list = activity.findViewById(R.id.listVehicleTypes);
        // Exactly three vehicle types are listed.
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView image = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgVehicle);
        // The images load after the rows are shown, so the test waits for the third row's picture.
        waitFor(() -> image.getDrawable() != null);
        click(activity, R.id.btnSubmit);
        // Submitting without a type shows a snackbar and saves nothing.
        assertEquals("Please select a vehicle type", snackbar(activity));

        fill(activity);
        click(activity, R.id.btnSubmit);
        // The save ends in the screen finishing, so that is what the test waits for.
        waitFor(activity::isFinishing);
        assertEquals("Vehicle details saved", ShadowToast.getTextOfLatestToast());
        assertEquals(DriverKycActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Finds the vehicle row whose store_id is the signed-in store's id.
        JsonObject vehicle = backend.row("vehicles", "store_id", store.getId());
        assertEquals("2", vehicle.get("vehicle_type_id").getAsString());
        assertEquals("WB02AB1234", vehicle.get("number_plate").getAsString());
        assertTrue(Storage.userStore(RuntimeEnvironment.getApplication()).isVehicleAdded());

        // Edit: the saved vehicle fills the form with its type selected, and saving goes back.
        VehicleInfoActivity edit = open(new Intent().putExtra("data", true));
        // The number plate appearing in the form shows that the saved vehicle was loaded.
        waitFor(() -> "WB02AB1234".equals(((TextView) edit.findViewById(R.id.fieldNumberPlate)).getText().toString()));
        type(edit, R.id.fieldColor, "Silver");
        click(edit, R.id.btnSubmit);
        waitFor(edit::isFinishing);
        // Unlike onboarding, saving an edit starts no next screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
        // The row fetched before the edit is read again, so this relies on the save changing that
        // row in place.
        assertEquals("Silver", vehicle.get("color").getAsString());
        // The edited vehicle is also stored locally, with its type kept as "2".
        assertEquals("2", Storage.userVehicle(RuntimeEnvironment.getApplication()).getVehicleTypeId());
    }

    @Test
    public void refusedSaveLeavesTheVehicleUnsavedAndTheFormOpen() {
        Store store = signIn("3");
        // The account is removed on the server, which then refuses the save.
        backend.table("stores").remove(backend.row("stores", "user_id", store.getId()));
        VehicleInfoActivity activity = open(new Intent().putExtra("key_id", store.getId()));
        fill(activity);
        click(activity, R.id.btnSubmit);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown store", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open with the typed values, starts nothing, and
        // leaves the local store and vehicle unsaved.
        assertFalse(activity.isFinishing());
        assertEquals("WB02AB1234", ((TextView) activity.findViewById(R.id.fieldNumberPlate)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Storage.userStore(RuntimeEnvironment.getApplication()).isVehicleAdded());
        assertNull(Storage.userVehicle(RuntimeEnvironment.getApplication()));
    }
}
