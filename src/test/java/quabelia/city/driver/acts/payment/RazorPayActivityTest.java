/*
 * Runs RazorPayActivity for an activation fee of 499 with type "sub". In the first test checkout
 * opens on its own and answers unpaid, so the screen shows "Payment cancelled", finishes, and
 * saves nothing. In the second the success callback is called directly, which saves a
 * "Subscription" transaction, marks the stored store active with the server's expiry date, and
 * opens KYC once OK is pressed.
 */
package quabelia.city.driver.acts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Storage;

/** Paying the activation fee with Razorpay checkout. */
public class RazorPayActivityTest extends AppTest {

    private RazorPayActivity start() {
        return Robolectric.buildActivity(RazorPayActivity.class, new Intent(RuntimeEnvironment.getApplication(), RazorPayActivity.class)
                .putExtra("type", "sub").putExtra("amount", "499").putExtra("description", "Activation Fee")).setup().get();
    }

    @Test
    public void checkoutAnswersUnpaidSoTheScreenShowsCancelledAndGoesBack() {
        signIn("1");
        RazorPayActivity activity = start();
        // Running the main looper 200 ms ahead lets the delayed checkout start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // checkout opens after 200 ms
        waitFor(activity::isFinishing);

        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        // The stored user status stays "0", so the account is not activated.
        assertEquals("0", Storage.userStore(activity).getUserStatus());
        assertTrue(backend.table("transactions").isEmpty());
    }

    @Test
    public void paidActivationIsSavedThenKycOpens() {
        Store driver = signIn("3");
        RazorPayActivity activity = start();
        // Reports a successful checkout directly with a payment id.
        activity.onPaymentSuccess("pay_T1");
        waitFor(() -> activity.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE);

        Store saved = Storage.userStore(activity);
        assertEquals("1", saved.getUserStatus());
        // The expiry date kept locally is the one the server row now holds.
        assertEquals(backend.row("stores", "user_id", driver.getId()).get("expiry_date").getAsString(), saved.getExpiryDate());
        JsonObject payment = backend.row("transactions", "payment_id", "pay_T1");
        // The amount is saved in decimal form, so the "499" extra is stored as "499.0".
        assertEquals("499.0", payment.get("amount").getAsString());
        assertEquals("Subscription", payment.get("paymenttype").getAsString());
        click(activity, R.id.btnOK);
        // After OK the next screen is KYC.
        assertEquals(DriverKycActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
