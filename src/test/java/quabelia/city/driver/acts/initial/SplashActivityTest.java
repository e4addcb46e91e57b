/*
 * Drives SplashActivity under Robolectric and checks where each launch leads: the intro on a fresh
 * install and sign-in after it, onboarding screens for a driver signed in with "3", a toast and
 * exit for "1", the alert and update dialogs raised by fields added to the backend settings, and
 * the first-run language dialog. Each test sets up backend or stored state, calls launch(), then
 * reads the started intents through started() and the visible dialog through dialog(). setUpPhone
 * runs before every test and stores a language, so only the language test meets the chooser.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;

/** Launch: settings, alert and version gates, routing; the first-run language; the intro. */
public class SplashActivityTest extends AppTest {

    /**
     * The application context, which is also what the activities read prefs and storage from, so
     * values written through it here are the values the splash sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without the stored "Language" every launch would stop at the language dialog instead of
     * routing, which is why the language test clears it first.
     */
    @Before
    public void setUpPhone() {
        // the permissions the splash checks, as granted on a phone; a language chosen on an earlier run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SharedPref.putString(context, "Language", "en");
    }

    /** Starts the app and waits until the splash has moved on or shows a dialog. */
    private SplashActivity launch() {
        // setup() takes the activity through create, start and resume, but the splash finishes its
        // work later, so launch() must wait before anything is asserted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both ends are awaited because routing finishes the splash while the alert and update
        // dialogs keep it open; waiting only for finishing would never end in the dialog tests.
        waitFor(() -> splash.isFinishing() || dialog() != null);
        return splash;
    }

    private static Dialog dialog() {
        // The latest dialog is returned even after it was dismissed, so the isShowing check makes
        // a dismissed dialog count as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a dialog button; the dialog answers it from the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What was started since the last look, in order: class names, or the URL of an outside screen. */
    private static List<String> started(Activity activity) {
        List<String> started = new ArrayList<>();
        // Each call takes the newest remaining intent, so inserting at index 0 rebuilds the start
        // order: a link opened before the intro is taken as intro, then link, and ends up as
        // [link, intro].
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent with a component is one of the app's screens; one without, such as a link
            // opened in another app, is reported by its data string.
            started.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        return started;
    }

    @Test
    public void newInstallShowsTheIntroOnceThenSignIn() {
        // No one is signed in and the first-install flag is still set, so the splash finishes and
        // starts only the intro.
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals(List.of(IntroActivity.class.getName()), started(splash));

        // The intro is built by hand because Robolectric only records the intent and does not
        // start the screen.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The first two Next presses start nothing; the third starts sign-in and clears the
        // first-install flag.
        click(intro, R.id.btnNext);
        click(intro, R.id.btnNext);
        assertEquals(List.of(), started(intro));
        click(intro, R.id.btnNext);
        assertEquals(List.of(SignInActivity.class.getName()), started(intro));
        assertFalse(new Prefs(context).isFirstFirstTimeInstall());

        // A second launch skips the intro because the flag was cleared.
        assertEquals(List.of(SignInActivity.class.getName()), started(launch()));
    }

    @Test
    public void signedInDriverGoesToVehicleThenKycThenDashboard() {
        // Signing in with "3" is what lets the splash route onward; the test below shows "1" being
        // refused.
        Store store = signIn("3");
        SplashActivity splash = launch();
        // The intent is taken directly so its "key_id" extra can be checked; it carries the
        // signed-in store's id.
        Intent vehicle = shadowOf(splash).getNextStartedActivity();
        assertEquals(VehicleInfoActivity.class.getName(), vehicle.getComponent().getClassName());
        assertEquals(store.getId(), vehicle.getStringExtra("key_id"));

        // Each change is saved before the next launch, which reads the stored store: a vehicle
        // added moves routing to KYC, and a KYC status of "1" moves it to the dashboard.
        store.setVehicleAdded(true);
        Storage.saveUserStore(context, store);
        assertEquals(List.of(DriverKycActivity.class.getName()), started(launch()));

        store.setKycStatus("1");
        Storage.saveUserStore(context, store);
        assertEquals(List.of(DashboardActivity.class.getName()), started(launch()));
    }

    @Test
    public void otherServiceTypeIsToldAndTheAppCloses() {
        signIn("1");
        // The splash finishes with a toast and starts nothing, so the app closes.
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals(List.of(), started(splash));
        assertEquals("You are not authorize to access. Contact Administrator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importantAlertOffersCloseOrItsLinkAndExits() {
        // An "alertimportance" of "1" makes the alert blocking: it cannot be cancelled and offers
        // CLOSE and OK.
        backend.settings().addProperty("alert", "1");
        backend.settings().addProperty("alertimportance", "1");
        backend.settings().addProperty("alerttitle", "Service notice");
        backend.settings().addProperty("alertmessage", "Rides are paused tonight.");
        SplashActivity splash = launch();
        AlertDialog alert = (AlertDialog) dialog();
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("CLOSE", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // OK opens the alert's link and finishes the splash without routing any further.
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://app.example/"), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void plainAlertClosesToItsLinkAndGoesOn() {
        // With only "alert" set, the negative button is hidden and the positive button reads
        // CLOSE.
        backend.settings().addProperty("alert", "1");
        SplashActivity splash = launch();
        AlertDialog alert = (AlertDialog) dialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("CLOSE", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // CLOSE still opens the link, and then routing goes on; the intro follows because no one
        // is signed in.
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://app.example/", IntroActivity.class.getName()), started(splash));
    }

    @Test
    public void newerVersionOnlyOffersTheUpdate() {
        // A "VersionCode" of "13" in the settings makes the splash show the update dialog instead
        // of routing.
        backend.settings().addProperty("VersionCode", "13");
        SplashActivity splash = launch();
        AlertDialog update = (AlertDialog) dialog();
        assertEquals("Update available", update.<TextView>findViewById(androidx.appcompat.R.id.alertTitle).getText().toString());

        // The positive button opens the update page and finishes the splash, so that page is the
        // only intent started.
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://driver-app.example/update"), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emptySettingsCloseTheApp() {
        // keySet() is backed by the JsonObject, so clearing it empties the settings in place.
        backend.settings().keySet().clear();
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals("Empty server response", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), started(splash));
    }

    @Test
    public void firstRunAsksTheLanguageAndRestartsInIt() {
        // An empty stored language makes the splash ask for one.
        SharedPref.putString(context, "Language", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> dialog() != null);
        Dialog dialog = dialog();
        // English is preselected in the dialog.
        assertTrue(dialog.<RadioButton>findViewById(R.id.rbEnglish).isChecked());

        dialog.findViewById(R.id.rbHindi).performClick();
        // Saving stores "hi" and restarts the splash so it runs in the new language; contains is
        // used so other started intents do not fail the check.
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("hi", SharedPref.getString(context, "Language"));
        assertTrue(started(splash).contains(SplashActivity.class.getName()));
        assertTrue(splash.isFinishing());
    }
}
