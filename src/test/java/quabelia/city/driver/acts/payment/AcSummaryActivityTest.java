/*
 * Tests AcSummaryActivity in the two modes chosen by the stored store: by default it shows Add
 * money and Recharge, and with a "subscription_type" of "1" it shows the dues and Pay dues
 * instead. Each test adds an order row to the backend, opens the screen and checks the list, the
 * total and the payment intent it starts for a result. The dues test runs PayDuesActivity with
 * that same intent and delivers its result code back, so the summary reloads with the dues
 * cleared. The last test makes the summary load fail and checks that Pay dues then starts nothing.
 */
package quabelia.city.driver.acts.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Storage;

/** The account summary, in wallet mode (recharge) and in dues mode (pay dues). */
public class AcSummaryActivityTest extends AppTest {

    /** A customer's order to the store, as the orders area keeps it. */
    private void addOrder(Store store) {
        // Gson's parseString reads leniently, so the unquoted keys and single-quoted values here
        // are accepted.
        backend.table("orders").add(JsonParser.parseString("{sale_id:'101', store_id:'" + store.getId()
                + "', total_amount:'350', payment_method:'COD', on_date:'2024-05-02'}"));
    }

    @Test
    public void walletModeListsOrdersAndRechargesOnlyAPositiveAmount() {
        Store store = signIn("1");
        addOrder(store);
        AcSummaryActivity activity = Robolectric.buildActivity(AcSummaryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listDues);
        waitFor(() -> list.getAdapter() != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A row's title is "Reference No.: " followed by the order's sale_id.
        assertEquals("Reference No.: 101", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        // In wallet mode the total reads ₹0; the order's 350 does not add to it.
        assertEquals("₹0", ((TextView) activity.findViewById(R.id.textTotalAmount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayDues).getVisibility());

        click(activity, R.id.btnAddMoney);
        // An empty amount, zero, a negative number and a lone dot are each refused, and no payment
        // screen is started.
        for (String amount : new String[]{"", "0", "-5", "."}) {
            type(activity, R.id.fieldDues, amount);
            click(activity, R.id.btnRecharge);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        type(activity, R.id.fieldDues, "200");
        click(activity, R.id.btnRecharge);
        // The payment screen is started for a result with request code 1000; a recharge carries an
        // empty order_id.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, pay.requestCode);
        assertEquals("Recharge", pay.intent.getStringExtra("description"));
        assertEquals("200", pay.intent.getStringExtra("amount"));
        assertEquals("", pay.intent.getStringExtra("order_id"));
    }

    @Test
    public void duesModePaysTheDuesThenShowsThemCleared() {
        Store store = signIn("1");
        JsonObject account = backend.row("stores", "user_id", store.getId());
        // Dues mode and a dues amount of 250 are set on the server row and copied into the stored
        // Store, so the server and the app agree on them.
        account.addProperty("subscription_type", "1");
        account.addProperty("dues", "250");
        Application app = RuntimeEnvironment.getApplication();
        Storage.saveUserStore(app, new Gson().fromJson(account, Store.class));
        addOrder(store);
        AcSummaryActivity activity = Robolectric.buildActivity(AcSummaryActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.textTotalAmount);
        // The dues total arrives after the screen loads, so the test waits for "Dues ₹250".
        waitFor(() -> total.getText().toString().equals("Dues ₹250"));
        assertEquals(View.GONE, activity.findViewById(R.id.btnAddMoney).getVisibility());

        click(activity, R.id.btnPayDues);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Dues", pay.intent.getStringExtra("description"));
        // A dues payment carries the order's sale_id, "101", as its order_id.
        assertEquals("101", pay.intent.getStringExtra("order_id"));
        assertEquals("250", pay.intent.getStringExtra("amount"));
        PayDuesActivity payDues = Robolectric.buildActivity(PayDuesActivity.class, pay.intent).setup().get();
        // Reports success to the payment screen directly with a payment id.
        payDues.onPaymentSuccess("pay_D1");
        waitFor(() -> payDues.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE);
        click(payDues, R.id.btnOK);

        // Hands PayDuesActivity's result code to the summary as the answer to its request; the
        // summary then reloads and shows ₹0 with Pay dues hidden.
        shadowOf(activity).receiveResult(pay.intent, shadowOf(payDues).getResultCode(), null);
        waitFor(() -> total.getText().toString().equals("Dues ₹0"));
        assertEquals(View.GONE, activity.findViewById(R.id.btnPayDues).getVisibility());
        // The saved transaction records the paid order as "lastorderno".
        assertEquals("101", backend.row("transactions", "payment_id", "pay_D1").get("lastorderno").getAsString());
    }

    @Test
    public void duesAreNotPaidWhileTheSummaryIsMissing() {
        Store store = signIn("1");
        JsonObject account = backend.row("stores", "user_id", store.getId());
        account.addProperty("subscription_type", "1");
        Storage.saveUserStore(RuntimeEnvironment.getApplication(), new Gson().fromJson(account, Store.class));
        // The server row is removed after the store was saved locally, so the screen is in dues
        // mode while its summary request fails.
        backend.table("stores").remove(account); // the summary fails
        AcSummaryActivity activity = Robolectric.buildActivity(AcSummaryActivity.class).setup().get();
        // The progress view hiding marks the end of the failed load.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        click(activity, R.id.btnPayDues);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
