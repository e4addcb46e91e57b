/*
 * Walks the sign-up screen from location to registration. start grants location permissions, opens
 * the screen through the sign-in test's helper, and waits for the industry spinner's four entries.
 * locate simulates a GPS fix, which the shadow geocoder turns into an address and zip code. fill
 * types every field, picks entry 3, ticks the terms and presses sign up. The tests check that a
 * new account lands in both the stores and visitors tables and leads to vehicle onboarding, that a
 * taken mobile or email is refused, and the order in which missing input is reported.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.utils.Storage;

/** A partner signs up with the device's location, is signed in and starts onboarding. */
@Config(shadows = AppTest.ParkStreetGeocoder.class)
public class SignUpActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SignUpActivity start() {
        // Both location permissions are granted up front so the screen's location requests are not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SignUpActivity activity = SignInActivityTest.start(SignUpActivity.class, null);
        Spinner industries = activity.findViewById(R.id.spinnerIndustry);
        // The industry list fills asynchronously; four entries means it has loaded and entry 3 can
        // be selected.
        waitFor(() -> industries.getCount() == 4);
        return activity;
    }

    /** A fix arrives; the screen's next look at the location finds it and fills the address. */
    private void locate(SignUpActivity activity) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5535);
        location.setLongitude(88.3525);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // A short idle lets the screen's next location check see the fix and the geocoder fill the
        // address fields.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void fill(SignUpActivity activity, String mobile, String email) {
        type(activity, R.id.fieldStoreName, "Roy Cabs");
        type(activity, R.id.fieldContactName, "Asha Roy");
        type(activity, R.id.fieldMobile, mobile);
        type(activity, R.id.fieldEmail, email);
        type(activity, R.id.fieldPass, "secret1");
        // Entry 3 gives service_type "3" and the industry name "Cab and Taxi", as the first test
        // asserts.
        activity.<Spinner>findViewById(R.id.spinnerIndustry).setSelection(3);
        activity.<CheckBox>findViewById(R.id.checkboxTerms).setChecked(true);
        click(activity, R.id.btnSignUp);
    }

    @Test
    public void newDriverIsRegisteredSignedInAndAskedForTheVehicle() {
        SignUpActivity activity = start();
        locate(activity);
        // The zip code comes from the shadow geocoder's answer for the simulated fix.
        assertEquals("700016", activity.<TextView>findViewById(R.id.fieldZipCode).getText().toString());
        fill(activity, "9830012345", "roy.cabs@example.com");
        waitFor(activity::isFinishing);

        JsonObject account = backend.row("stores", "user_phone", "9830012345");
        assertEquals("Roy Cabs", account.get("user_fullname").getAsString());
        assertEquals("Asha Roy", account.get("user_name").getAsString());
        assertEquals("1 Park Street, Kolkata", account.get("address").getAsString());
        assertEquals("3", account.get("service_type").getAsString());
        // locationx stores the simulated latitude as a string.
        assertEquals("22.5535", account.get("locationx").getAsString());
        assertEquals("Roy Cabs", backend.row("visitors", "user_phone", "9830012345").get("user_fullname").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleInfoActivity.class.getName(), next.getComponent().getClassName());
        // key_id hands the new account's id to the vehicle screen.
        assertEquals(account.get("user_id").getAsString(), next.getStringExtra("key_id"));
        assertEquals("Cab and Taxi", Storage.userStore(app).getIndustryName());
    }

    @Test
    public void secondSignUpWithTheSameMobileOrEmailIsRefused() {
        // Seeds an existing account whose mobile and then email the two attempts reuse.
        signIn("3");
        SignUpActivity activity = start();
        locate(activity);
        fill(activity, "9876543210", "roy.cabs@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
        fill(activity, "9830012345", "asha@example.com");
        // The first attempt's toast stays latest until the second reply lands, so the wait looks
        // for the new message's prefix rather than any toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Email"));
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the seeded account exists; neither refused attempt added a row.
        assertEquals(1, backend.table("stores").size());
    }

    @Test
    public void fieldsAreCheckedInTheCodesOrder() {
        SignUpActivity activity = start();
        // The arrays are paired by index: each click reports the first empty field, and filling it
        // exposes the next. An empty mobile is reported as "Invalid mobile".
        int[] fields = {R.id.fieldStoreName, R.id.fieldContactName, R.id.fieldAddress, R.id.fieldZipCode,
                R.id.fieldMobile, R.id.fieldEmail, R.id.fieldPass};
        String[] errors = {"Provider/Shop name required", "Contact name required", "Address is required",
                "Zip Code is required", "Invalid mobile", "Email is required", "Password is required"};
        String[] values = {"Roy Cabs", "Asha Roy", "12 Park Street", "700016", "9830012345", "roy.cabs@example.com", "secret1"};
        for (int i = 0; i < fields.length; i++) {
            click(activity, R.id.btnSignUp);
            assertEquals(errors[i], activity.<EditText>findViewById(fields[i]).getError().toString());
            type(activity, fields[i], values[i]);
        }
        // Once the text fields pass, the checks move to the industry, then the location, then the
        // terms, each shown as a toast.
        click(activity, R.id.btnSignUp);
        assertEquals("Please select an industry", ShadowToast.getTextOfLatestToast());
        activity.<Spinner>findViewById(R.id.spinnerIndustry).setSelection(3);
        click(activity, R.id.btnSignUp);
        // No fix has been simulated yet, so the location check fails here.
        assertEquals("Failed to get your location. Please turn on location & try again.", ShadowToast.getTextOfLatestToast());
        locate(activity);
        click(activity, R.id.btnSignUp);
        assertEquals("Please accept our Terms & Conditions", ShadowToast.getTextOfLatestToast());
        // No step of the walk-through wrote an account.
        assertEquals(0, backend.table("stores").size());
    }
}
