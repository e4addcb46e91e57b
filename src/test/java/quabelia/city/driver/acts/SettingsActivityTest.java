/*
 * Switches store settings on through their dialogs, fills each dialog and saves it, and checks
 * both the field checks and the saved account. Turning a switch on opens its dialog, which
 * switchOn returns for fill and error to work on, and dismissing a dialog without saving turns its
 * switch back off. With unsaved changes, the back press asks before leaving. The Update button
 * sends the changes to the account row and to the store kept on the device.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Storage;

/** Store settings: dialogs, their checks, saving through the profile update, discarding. */
public class SettingsActivityTest extends AppTest {

    /**
     * The test application, used to read the store kept on the device after saving.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Turns the switch on and returns the dialog it opens. */
    private static Dialog switchOn(SettingsActivity activity, int id) {
        // Setting the switch runs its change listener, which shows the dialog, so the latest
        // dialog is that one.
        activity.<Switch>findViewById(id).setChecked(true);
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String error(Dialog dialog, int id) {
        // String.valueOf turns a missing error into "null", so a field that passes compares as
        // "null".
        return String.valueOf(((TextView) dialog.findViewById(id)).getError());
    }

    @Test
    public void settingsAreSavedToTheAccountAndUnsavedOnesAskBeforeLeaving() {
        Store store = signIn("1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog charge = switchOn(activity, R.id.switchDeliveryCharge);
        fill(charge, R.id.fieldDeliveryCharge, "30");
        fill(charge, R.id.fieldMinOrderAmount, "200");
        charge.findViewById(R.id.btnSave).performClick();
        Dialog upi = switchOn(activity, R.id.switchUpi);
        fill(upi, R.id.fieldUpi, "asha@upi");
        upi.findViewById(R.id.btnSave).performClick();
        // The wallet switch opens no dialog and is only turned on.
        activity.<Switch>findViewById(R.id.switchWallet).setChecked(true);

        // With changes not yet sent, back asks to discard them instead of closing.
        activity.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Discard changes?", ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the changes and leaves the screen open.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        click(activity, R.id.btnUpdate);
        waitFor(() -> "Saved Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The account row is found by a user_id equal to the store's id, and the dialog values are
        // stored as text, with the wallet on stored as "1".
        JsonObject account = backend.row("stores", "user_id", store.getId());
        assertEquals("30", account.get("deliverycharge").getAsString());
        assertEquals("200", account.get("minorderamount").getAsString());
        assertEquals("asha@upi", account.get("upi_id").getAsString());
        assertEquals("1", account.get("walletpayment").getAsString());
        // Saving also updates the store kept on the device, not only the server row.
        assertTrue(Storage.userStore(app).isUpiPayment());
        // After a save nothing is pending, so back closes the screen without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogsCheckTheirFields() {
        signIn("1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog charge = switchOn(activity, R.id.switchDeliveryCharge);
        // The delivery charge is checked first, so with it empty the minimum order field is not
        // checked.
        fill(charge, R.id.fieldDeliveryCharge, "");
        charge.findViewById(R.id.btnSave).performClick();
        assertEquals("This field can't be empty", error(charge, R.id.fieldDeliveryCharge));
        fill(charge, R.id.fieldDeliveryCharge, "30");
        fill(charge, R.id.fieldMinOrderAmount, "");
        charge.findViewById(R.id.btnSave).performClick();
        assertEquals("This field can't be empty", error(charge, R.id.fieldMinOrderAmount));
        charge.dismiss();
        // The dismissal is handled through the main looper, so the looper is drained before the
        // switch is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.<Switch>findViewById(R.id.switchDeliveryCharge).isChecked());

        Dialog schedule = switchOn(activity, R.id.switchDeliverySchedule);
        schedule.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select opening time", ShadowToast.getTextOfLatestToast());
        // The time fields are filled as text here instead of through a picker; each missing time
        // gives a toast, and a missing interval gives a field error.
        fill(schedule, R.id.fieldOpeningTime, "09:00:00");
        schedule.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select closing time", ShadowToast.getTextOfLatestToast());
        fill(schedule, R.id.fieldClosingTime, "21:00:00");
        schedule.findViewById(R.id.btnSave).performClick();
        assertEquals("Please provide interval time", error(schedule, R.id.fieldInterval));
        schedule.dismiss();

        Dialog upi = switchOn(activity, R.id.switchUpi);
        upi.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter UPI ID", error(upi, R.id.fieldUpi));
        fill(upi, R.id.fieldUpi, "a@b");
        upi.findViewById(R.id.btnSave).performClick();
        // "a@b" is refused, while "ab@cd" below is accepted.
        assertEquals("Invalid UPI ID", error(upi, R.id.fieldUpi));
        fill(upi, R.id.fieldUpi, "ab@cd");
        upi.findViewById(R.id.btnSave).performClick();
        // A saved dialog leaves its switch on.
        assertTrue(activity.<Switch>findViewById(R.id.switchUpi).isChecked());
    }
}
