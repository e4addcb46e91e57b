/*
 * Opens PayDuesActivity as a wallet recharge of 200 (type "0", empty order_id), reports a
 * successful payment, presses OK, and checks the RESULT_OK answer, the saved "partner" transaction
 * and the store's wallet balance in the backend.
 */
package quabelia.city.driver.acts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** A paid wallet recharge is saved, raises the balance, and the screen answers RESULT_OK. */
public class PayDuesActivityTest extends AppTest {

    @Test
    public void paidRechargeIsSavedAndReturnsOk() {
        Store store = signIn("1");
        PayDuesActivity activity = Robolectric.buildActivity(PayDuesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayDuesActivity.class).putExtra("type", "0")
                        .putExtra("description", "Recharge").putExtra("order_id", "").putExtra("amount", "200")).setup().get();
        activity.onPaymentSuccess("pay_R1");
        // The success layout appears once the payment has been saved, so the backend checks below
        // come after this wait.
        waitFor(() -> activity.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE);
        // OK sets RESULT_OK and finishes the screen.
        click(activity, R.id.btnOK);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        JsonObject payment = backend.row("transactions", "payment_id", "pay_R1");
        assertEquals("partner", payment.get("paymenttype").getAsString());
        assertEquals("Paid by partner", payment.get("remarks").getAsString());
        // The store's wallet_balance on the server reads "200", the recharged amount.
        assertEquals("200", backend.row("stores", "user_id", store.getId()).get("wallet_balance").getAsString());
    }
}
