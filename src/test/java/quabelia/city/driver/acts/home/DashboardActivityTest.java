/*
 * Exercises the dashboard for partners of service types "1", "2" and "3": header, KYC badge and
 * notification prompt, the drawer items each type sees, the screens every clickable view opens,
 * going online and offline with the location and floating-widget services, refusal for an account
 * the server holds inactive, activation, and sharing. The @Before step fixes language, app
 * settings, overlay and location permissions and notification importance for every test. partner
 * signs in and can mark the account active; start opens the screen, feeds it a position and waits
 * for the version text as the sign that loading finished.
 */
package quabelia.city.driver.acts.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.MyAppLifecycleObserver;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.ShareAppActivity;
import quabelia.city.driver.acts.payment.RazorPayActivity;
import quabelia.city.driver.acts.user.KycActivity;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.fragment.PermissionDialogFragment;
import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.network_utils.NoInternetConnection;
import quabelia.city.driver.services.LocationServiceNew;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.helper.FloatingWidgetService;

/** Home, online/offline, activation, the business card, sharing and rating the app from the dashboard. */
@Config(shadows = AppTest.ParkStreetGeocoder.class)
public class DashboardActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Store store;

    @Before
    public void device() {
        // English is fixed so the text assertions match English strings.
        SharedPref.putString(app, "Language", "en");
        // The app settings are read from the backend's settings and saved locally, so the screen
        // uses the same values the backend serves.
        Storage.saveAppSetting(app, new Gson().fromJson(backend.settings(), AppSetting.class));
        // Granting the draw-over permission lets the floating widget add its window.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Default importance counts as enabled notifications; one test lowers it to make the
        // screen ask.
        notificationImportance(NotificationManager.IMPORTANCE_DEFAULT);
    }

    private void notificationImportance(int importance) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setImportance(importance);
    }

    /** The dashboard of a signed-in partner of the type; an active one has taken a trial or paid. */
    private DashboardActivity open(String serviceType, boolean active) {
        partner(serviceType, active);
        return start();
    }

    private void partner(String serviceType, boolean active) {
        store = signIn(serviceType);
        // An active account is marked in both the backend row and the locally saved store, so the
        // two sources agree.
        if (active) {
            backend.row("stores", "user_id", store.getId()).addProperty("user_status", "1");
            store.setUserStatus("1");
            Storage.saveUserStore(app, store);
        }
    }

    private DashboardActivity start() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The position is fed after setup, once the activity and its location manager exist.
        fix(activity);
        // The version text signals that the screen has loaded; tests read other fields only after
        // it is set.
        waitFor(() -> text(activity, R.id.textVersion).length() > 0);
        return activity;
    }

    /** The device's position (each context has its own location manager). */
    private static void fix(DashboardActivity activity) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5535);
        fix.setLongitude(88.3525);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsThePartnerTheKycBadgeAndAsksForNotifications() {
        // Low importance is set before the screen opens, so the notification prompt fragment
        // appears.
        notificationImportance(NotificationManager.IMPORTANCE_LOW);
        partner("1", true);
        // kyc_status "1" on the server shows as "KYC pending" and is saved locally as "1".
        backend.row("stores", "user_id", store.getId()).addProperty("kyc_status", "1");
        DashboardActivity activity = start();
        waitFor(() -> text(activity, R.id.textKyc).equals("KYC pending"));

        assertEquals("Asha Travels", text(activity, R.id.textName));
        assertEquals("Store code: " + store.getStoreCode(), text(activity, R.id.textStoreCode));
        assertEquals("V 2.0.0 (Build 12)", text(activity, R.id.textVersion));
        assertEquals("+919876543210", text(activity, R.id.textMobile));
        assertEquals("1", Storage.kycStatus(app));
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PermissionDialogFragment));

        // With no active network, the connectivity broadcast should send the user to the
        // no-internet screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // peek waits without consuming the intent, so getNextStartedActivity can still read it
        // below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NoInternetConnection.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsTheItemsOfEachServiceType() {
        int[] ids = {R.id.btnAddProduct, R.id.btnAddProductUsingScanner, R.id.btnManageVehicle, R.id.btnMySales,
                R.id.btnMyCustomers, R.id.divider1, R.id.layoutMyCategories, R.id.layoutSettings, R.id.layoutMyServices};
        // Each string has one character per id in ids order, '1' for visible; for example, type
        // "3" with "001000000" shows only btnManageVehicle.
        String[][] shown = {{"1", "110111110"}, {"2", "000111001"}, {"3", "001000000"}};
        for (String[] type : shown) {
            // Each pass signs in a new partner of that type and opens a fresh dashboard.
            DashboardActivity activity = open(type[0], true);
            StringBuilder visible = new StringBuilder();
            for (int id : ids) {
                visible.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            assertEquals("service type " + type[0], type[1], visible.toString());
        }
    }

    @Test
    public void everyDrawerItemAndCardOpensItsScreenAndRateUsOpensThePlayStore() {
        DashboardActivity activity = open("1", true);
        List<View> clickable = new ArrayList<>();
        // The whole drawer layout is walked, so cards and drawer items are both clicked.
        collectClickable(activity.findViewById(R.id.drawer_layout), clickable);
        for (View view : clickable) {
            // The hamburger is skipped, so nothing it does enters the started list.
            if (view.getId() != R.id.btnHamburger) {
                view.performClick();
            }
        }
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent without a component is recorded by its data URI, which is how the rate-us
            // store link appears.
            started.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getData()));
        }
        // Sorting makes click order irrelevant; repeated entries such as the three CommonActivity
        // starts mean several views open the same screen.
        started.sort(null);
        assertEquals(Arrays.asList(".acts.CommonActivity", ".acts.CommonActivity", ".acts.CommonActivity",
                ".acts.CustomersActivity", ".acts.LanguageSettingsActivity", ".acts.MySalesActivity",
                ".acts.MyServicesActivity", ".acts.NotificationActivity", ".acts.ReportsActivity", ".acts.RulesActivity",
                ".acts.SettingsActivity", ".acts.categorie.MyCategoriesActivity", ".acts.initial.MyBookingsActivity",
                ".acts.initial.PaymentInfoActivity", ".acts.initial.VehicleInfoActivity", ".acts.payment.AcSummaryActivity",
                ".acts.products.AddProductActivity", ".acts.products.ScanNAddActivity", ".acts.stock.StockPurchaseActivity",
                ".acts.stock.StockSellActivity", ".acts.user.KycActivity", ".acts.user.ProfileActivity",
                ".acts.user.ProfileActivity", "http://play.google.com/store/apps/details?id=quabelia.city.driver"), started);
    }

    private static void collectClickable(View view, List<View> into) {
        // Any view with a click listener is collected, including groups, and the walk still goes
        // on into their children.
        if (view.hasOnClickListeners()) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void goingOnlineAndOfflineSendsThePositionAndRunsTheServices() {
        DashboardActivity activity = open("3", true);
        SwitchMaterial switchOnline = activity.findViewById(R.id.switchOnline);
        // Checking the switch starts the online flow; the wait below lasts until the saved store
        // reads online.
        switchOnline.setChecked(true);
        waitFor(() -> Storage.userStore(app).isOnline());

        JsonObject row = backend.row("stores", "user_id", store.getId());
        assertEquals("1", row.get("isonline").getAsString());
        // The latitude 22.5535 from the fed position is sent as locationx.
        assertEquals("22.5535", row.get("locationx").getAsString());
        assertEquals("Congratulations you are online now.", text(activity, R.id.text_below_animation2));
        // Services must start in this order: location first, then the floating widget.
        assertEquals(LocationServiceNew.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FloatingWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // In the background the widget shows; its tap brings the dashboard back.
        new MyAppLifecycleObserver(app).onAppBackgrounded();
        // The widget service is built directly, with flags 0 and start id 1, since Robolectric
        // does not run started services by itself.
        FloatingWidgetService service = Robolectric.buildService(FloatingWidgetService.class).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The widget is found among the window manager's views by its floating_button id.
        View widget = windows.getViews().stream().filter(v -> v.getId() == R.id.floating_button).findFirst().get();
        widget.performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        switchOnline.setChecked(false);
        waitFor(() -> !Storage.userStore(app).isOnline());
        // Going offline must also remove the widget's window.
        waitFor(() -> !windows.getViews().contains(widget));
        new MyAppLifecycleObserver(app).onAppForegrounded();
        assertEquals("0", row.get("isonline").getAsString());
        assertEquals("Go online to start earning.", text(activity, R.id.text_below_animation2));
    }

    @Test
    public void goingOnlineBeforeTheFirstFixIsSentWithIt() {
        partner("3", true);
        // Opened without feeding a position, so the screen has no position yet when the switch is
        // set.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.textVersion).length() > 0);
        ((SwitchMaterial) activity.findViewById(R.id.switchOnline)).setChecked(true);
        // A second passes with no position; after the fix, another second passes before the online
        // flag is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> Storage.userStore(app).isOnline());
        assertEquals("1", backend.row("stores", "user_id", store.getId()).get("isonline").getAsString());
    }

    @Test
    public void anAccountTheServerDoesNotHoldActiveStaysOffline() {
        DashboardActivity activity = open("3", true);
        // The server now holds the account inactive while the local copy still says active.
        backend.row("stores", "user_id", store.getId()).addProperty("user_status", "0");
        SwitchMaterial switchOnline = activity.findViewById(R.id.switchOnline);
        switchOnline.setChecked(true);
        waitFor(() -> ShadowToast.showedToast("Your account is not active"));
        // 300 ms of wall time let any follow-up request arrive before the log is counted.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);

        // Setting the switch back sends nothing.
        synchronized (backend) {
            // Holding the backend's lock while reading its log; exactly one status update means
            // the switch turning back off sent no second request.
            assertEquals(1, backend.log.stream().filter(call -> call.contains("update_user_status")).count());
        }
        assertFalse(switchOnline.isChecked());
        assertFalse(Storage.userStore(app).isOnline());
        assertEquals("0", backend.row("stores", "user_id", store.getId()).get("isonline").getAsString());
    }

    @Test
    public void activationOffersThePaidChoiceAndStartsTheTrial() {
        DashboardActivity activity = open("1", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The paid option shows the activation charge as ₹499.
        assertEquals("Activation charge \u20B9499", ((TextView) dialog.findViewById(R.id.rbSub)).getText().toString());

        dialog.findViewById(R.id.rbSub).performClick();
        // The paid choice starts the payment screen with amount 499 and the "Activation Fee"
        // description, and the dialog stays open.
        dialog.findViewById(R.id.btnActivate).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("499", payment.getStringExtra("amount"));
        assertEquals("Activation Fee", payment.getStringExtra("description"));
        assertTrue(dialog.isShowing());

        ((ViewGroup) dialog.findViewById(R.id.rgSub)).getChildAt(0).performClick();
        // The first option of the group is the trial; activating it marks the account active
        // without payment.
        dialog.findViewById(R.id.btnActivate).performClick();
        waitFor(() -> "1".equals(Storage.userStore(app).getUserStatus()));
        JsonObject row = backend.row("stores", "user_id", store.getId());
        assertEquals("trial", row.get("subscribe_type").getAsString());
        // The expiry date the server stored is copied to the local store.
        assertEquals(row.get("expiry_date").getAsString(), Storage.userStore(app).getExpiryDate());
        assertFalse(dialog.isShowing());
        // After the trial starts, the dialog closes and the KYC screen opens.
        assertEquals(KycActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void businessCardIsSharedOnWhatsAppWhenInstalled() {
        DashboardActivity activity = open("1", true);
        // Without the com.whatsapp package installed, a dialog is shown instead of a share intent.
        activity.shareBusinessCard(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once that package is installed, the card goes out as an ACTION_SEND aimed at it, with
        // the store code in the text.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        activity.shareBusinessCard(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Store Code:" + store.getStoreCode()));
    }

    @Test
    public void shareAppInvitesPartnersWithTheReferralCode() {
        DashboardActivity activity = open("3", true);
        activity.shareApp(null);
        Button btnStore = ShadowDialog.getLatestDialog().findViewById(R.id.btnStore);
        // For service type "3" the partner button reads "Vehicle provider".
        assertEquals("Vehicle provider", btnStore.getText().toString());
        btnStore.performClick();

        // The share screen is built from the intent the dashboard started, so it receives the same
        // extras.
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("City Ride Partner", ((TextView) share.findViewById(R.id.textTitle)).getText().toString());
        share.share(null);
        String code = store.getStoreCode();
        // The shared text is "Join now", the referral code, then the download link whose referrer
        // is that same code.
        assertEquals("Join now\n\nReferral Code:" + code + "\n\nhttps://partner-app.example/download?id=city.ride.partner&referrer=" + code,
                shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
