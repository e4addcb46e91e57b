/*
 * Drives DriverKycActivity for account "3" through the backend's "kyc" and "stores" tables. open
 * waits for the form's load, fill enters the name and address and picks the ID document type, and
 * picks attach the images. The tests check a full submission and the images the backend serves
 * back, a retry after the server refuses, how each stored kyc_status sets the form and
 * Storage.kycStatus, and when a driving licence can be left out according to the vehicle type
 * saved in Storage.
 */
package quabelia.city.driver.acts.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.models.UserVehicle;
import quabelia.city.driver.utils.Storage;

/** A driver's KYC (ID document and driving licence), its states and the licence rule. */
public class DriverKycActivityTest extends AppTest {

    private DriverKycActivity open() {
        DriverKycActivity activity = Robolectric.buildActivity(DriverKycActivity.class).setup().get();
        // The form loads any existing record first, so callers get it only after the progress
        // layout is hidden.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        return activity;
    }

    private static void fill(DriverKycActivity activity) {
        type(activity, R.id.fieldName, "Asha Roy");
        type(activity, R.id.fieldPermanentAddress, "1 Park Street, Kolkata");
        // Ticking the same-address box fills the current address; the stored row's current_address
        // must equal the permanent one.
        click(activity, R.id.cbSameAddress);
        click(activity, R.id.rbAadhaar);
    }

    private static byte[] served(String url) throws Exception {
        // Reads the image over HTTP, so the test compares what the backend actually serves under
        // IMG_KYC_URL with the file that was picked.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void submissionIsStoredAndServedBack() throws Exception {
        Store store = signIn("3");
        DriverKycActivity activity = open();
        fill(activity);
        File document = pickImage(activity, R.id.btnAttachDocument);
        File licence = pickImage(activity, R.id.btnAttachLicense);
        click(activity, R.id.btnSubmit);
        waitFor(activity::isFinishing);
        assertEquals("Request Submitted", ShadowToast.getTextOfLatestToast());
        // After a submission, the screen finishes and starts DashboardActivity.
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        JsonObject kyc = backend.row("kyc", "store_id", store.getId());
        // Status "1" is the submitted state, as the cases in statusOfTheRecordSetsTheForm show.
        assertEquals("1", kyc.get("kyc_status").getAsString());
        assertEquals("1 Park Street, Kolkata", kyc.get("current_address").getAsString());
        assertEquals("AADHAAR", kyc.get("document_name").getAsString());
        // The ID document is stored as idproff_image and the licence as addressproff_image, and
        // each must be served back byte for byte.
        assertArrayEquals(Files.readAllBytes(document.toPath()), served(BaseURL.IMG_KYC_URL + kyc.get("idproff_image").getAsString()));
        assertArrayEquals(Files.readAllBytes(licence.toPath()), served(BaseURL.IMG_KYC_URL + kyc.get("addressproff_image").getAsString()));
    }

    @Test
    public void aRefusedSubmissionCanBeSentAgain() throws Exception {
        Store store = signIn("3");
        DriverKycActivity activity = open();
        fill(activity);
        pickImage(activity, R.id.btnAttachDocument);
        pickImage(activity, R.id.btnAttachLicense);
        JsonObject account = backend.row("stores", "user_id", store.getId());
        backend.table("stores").remove(account); // the server refuses the first submission
        click(activity, R.id.btnSubmit);
        // The form keeps its fields and both images after the refusal, so the same button can
        // submit again once the account row is back.
        waitFor(() -> "Unknown store".equals(ShadowToast.getTextOfLatestToast()));
        backend.table("stores").add(account);
        click(activity, R.id.btnSubmit);
        waitFor(activity::isFinishing);
        assertEquals("Request Submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusOfTheRecordSetsTheForm() {
        assertEquals("", Storage.kycStatus(RuntimeEnvironment.getApplication())); // no account saved yet
        Store store = signIn("3");
        JsonObject kyc = JsonParser.parseString("{\"kyc_id\": \"1\", \"name\": \"Asha Roy\", \"permanent_address\": \"Kolkata\","
                + " \"current_address\": \"Kolkata\", \"document_name\": \"PASSPORT\", \"idproff_image\": \"id.png\","
                + " \"addressproff_image\": \"licence.png\"}").getAsJsonObject();
        kyc.addProperty("store_id", store.getId());
        backend.table("kyc").add(kyc);
        // Each pair is a kyc_status and the status text it must show; only "3" leaves the form
        // editable.
        String[][] cases = {{"1", "KYC request submitted, verification pending"}, {"2", "KYC verified"},
                {"3", "KYC rejected, please correct and resubmit"}};
        for (String[] state : cases) {
            kyc.addProperty("kyc_status", state[0]);
            // The same backend row is reused with a new status, and a fresh activity is opened
            // each time.
            DriverKycActivity activity = open();
            boolean editable = state[0].equals("3");
            assertEquals(state[1], ((TextView) activity.findViewById(R.id.textStatus)).getText().toString());
            assertEquals(editable, activity.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
            assertEquals(editable, activity.findViewById(R.id.fieldName).isEnabled());
            assertEquals("Asha Roy", ((TextView) activity.findViewById(R.id.fieldName)).getText().toString());
            // The stored document_name "PASSPORT" must check the passport radio button.
            assertTrue(activity.<RadioButton>findViewById(R.id.rbPassport).isChecked());
            // Opening the screen stores the record's status in Storage.
            assertEquals(state[0], Storage.kycStatus(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void licenceIsRequiredUnlessTheVehicleIsAToto() throws Exception {
        Store store = signIn("3");
        DriverKycActivity activity = open();
        fill(activity);
        pickImage(activity, R.id.btnAttachDocument);
        click(activity, R.id.btnSubmit); // no vehicle saved on this device yet
        // The licence is required when no vehicle is saved.
        assertEquals("Please attach driving license", snackbar(activity));
        UserVehicle vehicle = new UserVehicle();
        // Vehicle type "1" still requires the licence, and nothing reaches the backend.
        vehicle.setVehicleTypeId("1");
        Storage.saveUserVehicle(RuntimeEnvironment.getApplication(), vehicle);
        click(activity, R.id.btnSubmit);
        assertEquals("Please attach driving license", snackbar(activity));
        assertNull(backend.row("kyc", "store_id", store.getId()));

        // With vehicle type "3", a submission with no licence goes through and stores an empty
        // addressproff_image.
        vehicle.setVehicleTypeId("3");
        Storage.saveUserVehicle(RuntimeEnvironment.getApplication(), vehicle);
        click(activity, R.id.btnSubmit);
        waitFor(activity::isFinishing);
        assertEquals("", backend.row("kyc", "store_id", store.getId()).get("addressproff_image").getAsString());
    }
}
