/*
 * Tests sign-in, its field checks, the links to the other entry screens, and logout from the
 * dashboard drawer. The static start helper presets English and runs async tasks inline; the
 * sign-up tests reuse it, so every screen opened through it finishes its background work
 * synchronously. A successful sign-in is checked in three places: the store saved by Storage, the
 * "logindata" preferences, and the messaging token written to the backend's stores row.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;

/** Signing in with mobile and password; after logging out, the sign-in screen. */
public class SignInActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The sign-in screen with English chosen, so no language dialog, and its set-up done. */
    static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        SharedPref.putString(RuntimeEnvironment.getApplication(), "Language", "en");
        // Swapping the AsyncTask executor for Runnable::run makes queued tasks run at once on the
        // calling thread, so setup work has finished when start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Validation errors appear as soon as this returns, while server replies arrive later and need
     * a wait.
     */
    private SignInActivity signInWith(String mobile, String pass) {
        SignInActivity activity = start(SignInActivity.class, null);
        type(activity, R.id.fieldMobile, mobile);
        type(activity, R.id.fieldPass, pass);
        click(activity, R.id.btnSignIn);
        return activity;
    }

    @Test
    public void signInSavesTheAccountAndOpensTheDashboard() {
        // Seeds the account these credentials match; its id is compared with what the screen saves
        // locally.
        Store account = signIn("3");
        SignInActivity activity = signInWith("9876543210", "secret1");
        waitFor(activity::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store store = Storage.userStore(app);
        assertEquals(account.getId(), store.getId());
        // Right after sign-in, the saved store has delivery scheduling on and is offline.
        assertTrue(store.isDeliveryScheduleOn());
        assertFalse(store.isOnline());
        assertEquals(account.getId(), app.getSharedPreferences("logindata", 0).getString("id", ""));
        // getToken returns a Task; its result is the device's token, which must equal the one
        // sign-in sent to the backend.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, backend.row("stores", "user_id", account.getId()).get("user_gcm_code").getAsString());
    }

    @Test
    public void aDeliveryChargeWithPaiseSignsIn() {
        Store account = signIn("1");
        // A charge with paise, "25.50", must still let sign-in finish and turn the delivery-charge
        // flag on.
        backend.row("stores", "user_id", account.getId()).addProperty("deliverycharge", "25.50");
        SignInActivity activity = signInWith("9876543210", "secret1");
        waitFor(activity::isFinishing);
        assertTrue(Storage.userStore(app).isDeliveryChargeOn());
    }

    @Test
    public void wrongPasswordIsToldAndTheFormStays() {
        signIn("3");
        SignInActivity activity = signInWith("9876543210", "secret2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mobile or password", ShadowToast.getTextOfLatestToast());
        // After the failure the sign-in button is visible again and no screen was started.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSignIn).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mobileThenPasswordAreChecked() {
        // The first mobile is rejected before the password is looked at; the password check is
        // reached only once the mobile is valid.
        SignInActivity activity = signInWith("5876543210", "secret1");
        assertEquals("Invalid mobile", activity.<EditText>findViewById(R.id.fieldMobile).getError().toString());
        type(activity, R.id.fieldMobile, "9876543210");
        type(activity, R.id.fieldPass, "12345");
        click(activity, R.id.btnSignIn);
        assertEquals("Invalid password", activity.<EditText>findViewById(R.id.fieldPass).getError().toString());
        // Neither refused attempt reached the backend.
        assertEquals(0, backend.log.size());
    }

    @Test
    public void linksOpenForgotPasswordAndSignUp() {
        SignInActivity activity = start(SignInActivity.class, null);
        // Each click records one started intent, so reading the next one after each click pairs
        // every link with its screen.
        click(activity, R.id.btnForgotPassword);
        assertEquals(ForgotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.btnSignUp);
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutFromTheDrawerAsksThenEndsTheSessionAndOpensSignIn() {
        Store store = signIn("3");
        store.setUserStatus("1"); // activated, so no activation dialog
        Storage.saveUserStore(app, store);
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        viewWithText(dashboard.findViewById(R.id.drawer_layout), "Log out").performClick(); // the drawer's last item
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to log out?", confirm.<TextView>findViewById(android.R.id.message).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the logout work posted by the confirm button before the session and the next
        // screen are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new SessionManagement(app).isLoggedIn());
        assertTrue(dashboard.isFinishing());
        // The sign-in screen is started through the application, so it is read from the app's
        // shadow; the clear-task flag removes the dashboard from the back stack.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
