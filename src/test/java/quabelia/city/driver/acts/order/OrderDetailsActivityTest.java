/*
 * Opens the orders list for a store signed in with "1", taps its second row, and feeds the intent
 * that tap recorded into OrderDetailsActivity. It then checks the customer's name and date, the
 * first of the two item rows, and that "Call customer" starts a dial intent carrying the
 * customer's number.
 */
package quabelia.city.driver.acts.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.service.AppointmentsActivity;

/** An order's details and items, opened from the orders list, and calling the customer. */
public class OrderDetailsActivityTest extends AppTest {

    @Test
    public void rowTapShowsTheOrderItemsAndCallsTheCustomer() {
        signIn("1");
        AppointmentsActivity orders = Robolectric.buildActivity(AppointmentsActivity.class, new Intent()).setup().get();
        RecyclerView list = orders.findViewById(R.id.listOrders);
        // The test waits until all five orders are in the list, so the row it taps exists.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        row(list, 1).performClick();

        // The intent recorded from the tap is passed on, so the details screen gets the same
        // extras the list set.
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        RecyclerView items = activity.findViewById(R.id.listProducts);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        assertEquals("Priya Das", text(activity, R.id.textName));
        // The order date is shown as "Date: " followed by month, day and year, e.g. "May 03,
        // 2024".
        assertEquals("Date: May 03, 2024", text(activity, R.id.textDate));
        TextView name = row(items, 0).findViewById(R.id.textProductName);
        assertEquals("Sunflower Oil", name.getText().toString());

        // The button is found by its text in the window's view tree, not by an id.
        viewWithText(activity.getWindow().getDecorView(), "Call customer").performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, as a "tel:" URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9830022222", dial.getDataString());
    }

    /**
     * Reads the text of a TextView in the details screen by its id.
     */
    private static String text(OrderDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
