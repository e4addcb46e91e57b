/*
 * The history screen first shows "No transactions" for a store signed in with "1". A recharge of
 * 200 is then saved through PayDuesActivity, and a newly opened history screen lists it as its
 * first row with the amount, the remarks and today's date.
 */
package quabelia.city.driver.acts.payment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.utils.TimeUtils;

/** The payment history lists what was saved, and says so when nothing was. */
public class TransactionHistoryActivityTest extends AppTest {

    @Test
    public void savedPaymentIsListedElseNoTransactions() {
        signIn("1");
        // The first screen is not kept; only its toast is checked.
        Robolectric.buildActivity(TransactionHistoryActivity.class).setup();
        waitFor(() -> "No transactions".equals(ShadowToast.getTextOfLatestToast()));

        // The recharge is built without a "type" extra, and the row below shows that it is still
        // saved.
        PayDuesActivity payDues = Robolectric.buildActivity(PayDuesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayDuesActivity.class).putExtra("description", "Recharge")
                        .putExtra("order_id", "").putExtra("amount", "200")).setup().get();
        payDues.onPaymentSuccess("pay_R2");
        waitFor(() -> payDues.findViewById(R.id.layoutSuccess).getVisibility() == View.VISIBLE);

        TransactionHistoryActivity activity = Robolectric.buildActivity(TransactionHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listTransactions);
        waitFor(() -> list.getAdapter() != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The amount is shown in decimal form after the rupee sign, so 200 reads "₹200.0".
        assertEquals("₹200.0", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Paid by partner", ((TextView) row.findViewById(R.id.textBody)).getText().toString());
        // The expected date comes from the same TimeUtils calls, so it matches whatever day the
        // test runs on.
        assertEquals(TimeUtils.getFormattedDate(TimeUtils.currentDateTime()), ((TextView) row.findViewById(R.id.textDate)).getText().toString());
    }
}
