package quabelia.city.driver.acts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.utils.Storage;
import stub.device.Device;

/** Paying the subscription through a UPI app; the app's answer is the result's "response". */
public class UpiPaymentActivityTest extends AppTest {

    private UpiPaymentActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend settings are copied into an AppSetting and given a UPI id before being
        // stored, so the pay URI has a payee.
        AppSetting setting = new Gson().fromJson(backend.settings(), AppSetting.class);
        setting.setUpiId("cityride@upi");
        Storage.saveAppSetting(app, setting);
        // A phone's system chooser, which hands the UPI intent to the chosen app, as on the device.
        Device.installOtherApps(app.getPackageManager());
        UpiPaymentActivity activity = Robolectric.buildActivity(UpiPaymentActivity.class, new Intent(app, UpiPaymentActivity.class)
                .putExtra("app_type", "net.one97.paytm").putExtra("type", "sub").putExtra("amount", "499")
                .putExtra("description", "Subscription Extend Charge for Asha Travels")).setup().get();
        // The chooser is started after a delay, so the main looper is run 150 ms ahead before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return activity;
    }

    @Test
    public void successfulUpiPaymentActivatesAndIsSaved() throws Exception {
        signIn("1");
        UpiPaymentActivity activity = start();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser carries the UPI intent in EXTRA_INTENT.
        Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("net.one97.paytm", upi.getPackage());
        // pa is the UPI id with "@" encoded as %40, tn is the description, am is the amount and cu
        // is INR.
        assertEquals("upi://pay?pa=cityride%40upi&pn=Sample%20Merchant&tn=Subscription%20Extend%20Charge%20for%20Asha%20Travels&am=499&cu=INR",
                upi.getDataString());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "responseCode=00&Status=SUCCESS&txnId=UPI42"));
        waitFor(() -> "Payment Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("499", backend.row("transactions", "payment_id", "UPI42").get("amount").getAsString());
        assertEquals("1", Storage.userStore(activity).getUserStatus());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledOrFailedUpiPaymentEndsUnpaid() throws Exception {
        signIn("1");
        UpiPaymentActivity cancelled = start();
        // A cancel comes back as RESULT_CANCELED with no data.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Payment canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        UpiPaymentActivity failed = start();
        // RESULT_OK still fails when Status is FAILURE; the keys come in a different order than in
        // the success answer.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI43&Status=FAILURE"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        // Neither the cancelled nor the failed payment saved a transaction.
        assertTrue(backend.table("transactions").isEmpty());
    }
}
