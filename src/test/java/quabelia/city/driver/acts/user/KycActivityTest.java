/*
 * Drives the KYC screen under Robolectric against the in-process backend. The first test fills the
 * form, attaches an image, submits, and then checks both the screen's locked state and the rows
 * written to the kyc and stores tables. The second feeds an empty permission result straight into
 * the activity. Each test signs in before building the activity.
 */
package quabelia.city.driver.acts.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Const;

/** A store's KYC with one document; the submitted record then shows as requested. */
public class KycActivityTest extends AppTest {

    @Test
    public void submissionShowsAsRequested() throws Exception {
        Store store = signIn("1");
        KycActivity activity = Robolectric.buildActivity(KycActivity.class).setup().get();
        View submit = activity.findViewById(R.id.btnSubmit);
        // Waits until the screen's first load has hidden the progress layout, so the typed values
        // go in after that load.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        type(activity, R.id.fieldName, "Asha Roy");
        type(activity, R.id.fieldPermanentAddress, "1 Park Street, Kolkata");
        type(activity, R.id.fieldCurrentAddress, "2 Lake Road, Kolkata");
        click(activity, R.id.rbVoterId);
        pickImage(activity, R.id.btnAttachDocument);
        click(activity, R.id.btnSubmit);

        // The submit button disappearing marks the backend's answer. The kyc row is keyed by
        // store_id, but the stores row is keyed by user_id, and both use the same store id.
        waitFor(() -> submit.getVisibility() == View.GONE);
        assertEquals("KYC request submitted, verification pending", ((TextView) activity.findViewById(R.id.textStatus)).getText().toString());
        assertFalse(activity.findViewById(R.id.fieldCurrentAddress).isEnabled());
        JsonObject kyc = backend.row("kyc", "store_id", store.getId());
        assertEquals("VOTER_ID", kyc.get("document_name").getAsString());
        // The submission sets kyc_status to "1" in both tables.
        assertEquals("1", kyc.get("kyc_status").getAsString());
        assertEquals("1", backend.row("stores", "user_id", store.getId()).get("kyc_status").getAsString());
    }

    @Test
    public void anInterruptedPermissionRequestIsADenial() {
        signIn("1");
        KycActivity activity = Robolectric.buildActivity(KycActivity.class).setup().get();
        // Empty permission and grant arrays are what an interrupted request delivers; the screen
        // must report this as a denial with a toast.
        activity.onRequestPermissionsResult(Const.RC_PICK_IMAGE, new String[0], new int[0]);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }
}
