/*
 * Exercises the profile screen end to end against the shared backend: saving the form with a
 * picked image, the order of field checks, email and mobile verification by OTP, and the payment
 * choice for extending validity. start() copies the backend's settings into Storage before
 * building the activity, so each test signs in and adjusts the stored store first. Assertions read
 * both the backend's rows and Storage's saved store, since a save is checked in both. The OTP
 * tests call sendOtp and then enterOtp on the same dialog, whose verify button drives both stages.
 */
package quabelia.city.driver.acts.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.payment.RazorPayActivity;
import quabelia.city.driver.acts.payment.UpiPaymentActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Storage;

/** The profile, verifying email and mobile by OTP, extending validity. */
public class ProfileActivityTest extends AppTest {

    /**
     * The Robolectric application, used for Storage, permission grants and the content resolver
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ProfileActivity start() {
        // The settings are saved before setup() so they are in place when the screen is created
        // and resumed; the UPI test later rewrites them to change what extend-validity offers.
        Storage.saveAppSetting(app, new Gson().fromJson(backend.settings(), AppSetting.class));
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so asserting on a field with no
     * error fails with a readable mismatch instead of a NullPointerException.
     */
    private static String error(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    /**
     * Wraps the checked IOException so read can run inside the content resolver's supplier lambda
     * as well as in assertions.
     */
    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void waitForToast(String text) {
        // No toast yet gives null, hence String.valueOf; the wait ends only when the latest toast
        // has exactly this text, so an earlier, different toast does not end it.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void savingSendsTheProfileAndThePickedImageToTheAccount() throws Exception {
        Store store = signIn("1");
        // Expiry and online payment are set on the stored store before start, so the screen shows
        // the formatted expiry and the payment switch checked.
        store.setExpiryDate("2025-06-30 23:59:59");
        store.setOnlinePayment("1");
        Storage.saveUserStore(app, store);
        ProfileActivity activity = start();
        assertEquals("Jun 30, 2025", text(activity, R.id.textExpiryDate));
        assertEquals("Grocery and General Store", text(activity, R.id.textIndustry));
        assertEquals(store.getStoreCode(), text(activity, R.id.textStoreCode));
        assertTrue(activity.<CheckBox>findViewById(R.id.switchPayment).isChecked());
        assertFalse(activity.<CheckBox>findViewById(R.id.switchWallet).isChecked());

        // Storage permissions are granted first so the tap on the profile image starts the picker,
        // which getNextStartedActivity then returns.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.imgProfile);
        // A picked content Uri: Robolectric decodes a file Uri's image through a descriptor it does not serve on SDK 35.
        Path png = Paths.get("src/main/res/drawable/img_profile.png");
        // The content resolver shadow serves the app's own drawable bytes for this Uri, so the
        // screen decodes a real PNG and the upload can be compared byte for byte at the end.
        Uri picked = Uri.parse("content://gallery.example/picked.png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(read(png)));
        // Answers the picker the screen started with RESULT_OK and the Uri, as a gallery would,
        // through the activity's result handling.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        type(activity, R.id.fieldStoreName, "Asha Fresh Mart");
        // The spaces and trailing comma are deliberate: service_area is saved as "700001,700002",
        // so entries are trimmed and the empty one dropped.
        type(activity, R.id.fieldServiceArea, "700001, 700002,");
        type(activity, R.id.fieldServiceAreaDistance, "5");
        // switchWallet starts unchecked, as asserted above, so one click turns it on and
        // walletpayment is saved as "1".
        click(activity, R.id.switchWallet);
        click(activity, R.id.btnUpdate);
        waitForToast("Updated Successfully");

        assertEquals("Asha Fresh Mart", Storage.userStore(app).getStoreName());
        JsonObject account = backend.row("stores", "user_id", store.getId());
        assertEquals("Asha Fresh Mart", account.get("user_fullname").getAsString());
        assertEquals("700001,700002", account.get("service_area").getAsString());
        assertEquals("5", account.get("service_area_distance").getAsString());
        assertEquals("1", account.get("walletpayment").getAsString());
        assertEquals("1", Storage.userStore(app).getWalletPayment());
        // The backend stores a path ending in MyImage.png; fetching it under IMG_PROFILE_URL must
        // return exactly the drawable's bytes, so the image went up unchanged.
        String image = account.get("user_image").getAsString();
        assertTrue(image.endsWith("MyImage.png"));
        try (InputStream in = new URL(BaseURL.IMG_PROFILE_URL + image).openStream()) {
            assertArrayEquals(read(png), in.readAllBytes());
        }
    }

    @Test
    public void fieldsAreCheckedInOrderBeforeAnythingIsSent() {
        // Each Update click reports only the first failing field, so fields are fixed one at a
        // time: store name, distance, mobile, then service area present, then pincode format. With
        // any error, no update_userdata request reaches the backend.
        signIn("1");
        ProfileActivity activity = start();
        type(activity, R.id.fieldStoreName, "");
        click(activity, R.id.btnUpdate);
        assertEquals("Store name required", error(activity, R.id.fieldStoreName));
        type(activity, R.id.fieldStoreName, "Asha Travels");
        click(activity, R.id.btnUpdate);
        assertEquals("Service Area Distance is required", error(activity, R.id.fieldServiceAreaDistance));
        type(activity, R.id.fieldServiceAreaDistance, "5");
        // Both numbers have ten digits, yet "5876543210" is refused and "9876543210" accepted, so
        // the mobile check depends on the leading digit.
        type(activity, R.id.fieldMobile, "5876543210");
        click(activity, R.id.btnUpdate);
        assertEquals("Invalid mobile", error(activity, R.id.fieldMobile));
        type(activity, R.id.fieldMobile, "9876543210");
        click(activity, R.id.btnUpdate);
        assertEquals("Atleast one pincode required", error(activity, R.id.fieldServiceArea));
        // Five digits fail the pincode check, while the six-digit entries of the first test pass.
        type(activity, R.id.fieldServiceArea, "70000");
        click(activity, R.id.btnUpdate);
        assertEquals("Invalid pincode", error(activity, R.id.fieldServiceArea));
        assertTrue(backend.log.stream().noneMatch(request -> request.contains("update_userdata")));
    }

    /** Opens the verify dialog of the button and sends the OTP for the value. */
    private Dialog sendOtp(ProfileActivity activity, int button, int field, String value) {
        // The button opens the dialog, which ShadowDialog returns; its btnVerify first sends the
        // typed value and, once tilOtp shows, submits the OTP.
        click(activity, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.btnVerify).performClick();
        return dialog;
    }

    private static void enterOtp(Dialog dialog, String otp) {
        ((TextView) dialog.findViewById(R.id.fieldOtp)).setText(otp);
        // The same btnVerify now submits the code typed into fieldOtp.
        dialog.findViewById(R.id.btnVerify).performClick();
    }

    /** The server checks the typed OTP: a wrong one is refused and the dialog stays for another try. */
    @Test
    public void emailIsVerifiedWithTheMailedOtpOnlyOnce() {
        Store store = signIn("1");
        ProfileActivity activity = start();
        Dialog dialog = sendOtp(activity, R.id.btnVerifyEmail, R.id.fieldEmail, "asha.roy@example.com");
        // tilOtp becoming visible marks the send as done; only then does the mails table hold the
        // OTP.
        waitFor(() -> dialog.findViewById(R.id.tilOtp).getVisibility() == View.VISIBLE);
        JsonObject mail = backend.table("mails").get(0).getAsJsonObject();
        assertEquals("asha.roy@example.com", mail.get("to").getAsString());
        String otp = mail.get("otp").getAsString();

        // The wrong code is whichever of "000000" or "111111" differs from the real one, so it
        // stays wrong even if the mailed OTP happens to be all zeros.
        enterOtp(dialog, otp.equals("000000") ? "111111" : "000000");
        waitForToast("Wrong OTP");
        assertTrue(dialog.isShowing());
        assertEquals("0", backend.row("stores", "user_id", store.getId()).get("is_email_varified").getAsString());
        enterOtp(dialog, otp);
        waitForToast("Email verified");
        assertEquals("1", backend.row("stores", "user_id", store.getId()).get("is_email_varified").getAsString());
        assertEquals("asha.roy@example.com", backend.row("stores", "user_id", store.getId()).get("user_email").getAsString());
        assertTrue(Storage.userStore(app).isEmailVerified());
        // Once verified, the email button's label becomes Edit.
        assertEquals("Edit", text(activity, R.id.btnVerifyEmail));

        // Asking again for the verified address is refused in the dialog, and mails still holds
        // one entry, so no second OTP was sent.
        Dialog again = sendOtp(activity, R.id.btnVerifyEmail, R.id.fieldEmail, "asha.roy@example.com");
        assertEquals("Already verified", String.valueOf(((TextView) again.findViewById(R.id.fieldEmail)).getError()));
        assertEquals(1, backend.table("mails").size());
    }

    @Test
    public void mobileIsVerifiedWithTheOtpSentThroughTheSmsGateway() {
        Store store = signIn("1");
        ProfileActivity activity = start();
        Dialog dialog = sendOtp(activity, R.id.btnVerifyMobile, R.id.fieldMobile, "9876543210");
        waitFor(() -> dialog.findViewById(R.id.tilOtp).getVisibility() == View.VISIBLE);
        JsonObject sms = backend.table("sms").get(0).getAsJsonObject();
        assertEquals("9876543210", sms.get("mobile").getAsString());
        String message = sms.get("message").getAsString();
        assertTrue(message, message.startsWith("Your OTP for verification in 'City Ride Driver' is "));

        // The OTP is the last six characters of the gateway message, after the fixed prefix
        // asserted above.
        String otp = message.substring(message.length() - 6);
        enterOtp(dialog, otp.equals("000000") ? "111111" : "000000");
        waitForToast("Wrong OTP");
        assertEquals("0", backend.row("stores", "user_id", store.getId()).get("is_mobile_varified").getAsString());
        enterOtp(dialog, otp);
        waitForToast("Mobile verified");
        assertEquals("1", backend.row("stores", "user_id", store.getId()).get("is_mobile_varified").getAsString());
        assertTrue(Storage.userStore(app).isMobileVerified());
    }

    @Test
    public void extendingValidityOffersUpiAppsOnlyWhenAUpiIdIsSet() {
        signIn("1");
        ProfileActivity activity = start(); // the seeded settings hold the platform's UPI id
        // With a UPI id set, extend-validity opens a choice of apps; btnGPay starts
        // UpiPaymentActivity with that app's package in app_type.
        click(activity, R.id.btnExtendValidity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGPay).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpiPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.google.android.apps.nbu.paisa.user", next.getStringExtra("app_type"));

        // After upi_id is cleared and the settings are saved into Storage again, the next tap
        // starts RazorPayActivity directly, with amount "499", and no app is chosen.
        backend.settings().addProperty("upi_id", "");
        Storage.saveAppSetting(app, new Gson().fromJson(backend.settings(), AppSetting.class));
        click(activity, R.id.btnExtendValidity);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("499", next.getStringExtra("amount"));
    }
}
