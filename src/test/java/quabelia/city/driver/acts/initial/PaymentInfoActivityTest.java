/*
 * Saves and reloads payout details through the payment screen, opened with a true "data" extra.
 * The first test goes from an empty load, through a snackbar for a missing bank address, to a save
 * that closes the screen and writes a payment_details row. It then opens a second screen to see
 * the saved fields come back. The second test removes the store row so the backend refuses the
 * save, and checks that the form keeps its input.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Bank and UPI payout details are saved and shown again. */
public class PaymentInfoActivityTest extends AppTest {

    @Test
    public void payoutDetailsAreSavedAndShownAgain() {
        Store store = signIn("3");
        PaymentInfoActivity activity = Robolectric.buildActivity(PaymentInfoActivity.class,
                new Intent().putExtra("data", true)).setup().get();
        // The screen loads existing details on start; with none saved the load ends in a toast,
        // which marks when the form is ready.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No payment details added yet", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.bankName, "State Bank");
        type(activity, R.id.bankIFSC, "SBIN0001234");
        type(activity, R.id.bankAccount, "12345678901");
        click(activity, R.id.btnSubmit);
        // Validation stops at the empty address with a snackbar, so nothing is sent yet.
        assertEquals("Provide bank address", snackbar(activity));

        type(activity, R.id.bankAddress, "Park Street, Kolkata");
        type(activity, R.id.upiID, "asha@upi");
        click(activity, R.id.btnSubmit);
        waitFor(activity::isFinishing);
        assertEquals("Payment details saved", ShadowToast.getTextOfLatestToast());
        JsonObject details = backend.row("payment_details", "store_id", store.getId());
        assertEquals("SBIN0001234", details.get("ifsccode").getAsString());
        // No wallet number was typed, so the gpayno column holds an empty string rather than being
        // absent.
        assertEquals("", details.get("gpayno").getAsString());

        PaymentInfoActivity again = Robolectric.buildActivity(PaymentInfoActivity.class,
                new Intent().putExtra("data", true)).setup().get();
        // The reload is asynchronous, so the test waits on the UPI field before reading the
        // account number.
        waitFor(() -> "asha@upi".equals(((TextView) again.findViewById(R.id.upiID)).getText().toString()));
        assertEquals("12345678901", ((TextView) again.findViewById(R.id.bankAccount)).getText().toString());
    }

    @Test
    public void refusedSaveKeepsTheFormOpenWithTheDetails() {
        Store store = signIn("3");
        // With the store row gone, the save is answered with "Unknown store".
        backend.table("stores").remove(backend.row("stores", "user_id", store.getId())); // the server refuses
        PaymentInfoActivity activity = Robolectric.buildActivity(PaymentInfoActivity.class,
                new Intent().putExtra("data", true)).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the details load first
        type(activity, R.id.bankName, "State Bank");
        type(activity, R.id.bankIFSC, "SBIN0001234");
        type(activity, R.id.bankAccount, "12345678901");
        type(activity, R.id.bankAddress, "Park Street, Kolkata");
        click(activity, R.id.btnSubmit);
        waitFor(() -> "Unknown store".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the screen open with the typed account number still in place.
        assertFalse(activity.isFinishing());
        assertEquals("12345678901", ((TextView) activity.findViewById(R.id.bankAccount)).getText().toString());
    }
}
