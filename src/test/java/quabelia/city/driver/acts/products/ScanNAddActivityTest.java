/*
 * Covers the scan-and-add request list. A typed bar code is added, which creates a request row in
 * the stub backend. The test waits for it to appear in the list, then checks the row's text and
 * that the input field was cleared.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Scan and add: a bar code is sent as a request, which then shows in the list. */
public class ScanNAddActivityTest extends AppTest {

    @Test
    public void barCodeBecomesAPendingRequest() {
        Store store = signIn("1");
        ScanNAddActivity activity = Robolectric.buildActivity(ScanNAddActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listItems);
        waitFor(() -> list.getAdapter() != null);

        type(activity, R.id.fieldBarCode, "8906001234567");
        click(activity, R.id.btnAdd);
        // The list grows to one row only after the request returns, so the backend row is checked
        // after this wait.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("8906001234567", backend.row("product_requests", "store_id", store.getId()).get("bar_code").getAsString());
        // Layout is needed before view holders exist to be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The row's item view is itself a TextView holding all the lines of the request.
        String row = ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString();
        // The text is cut before the "\nDate: " line, so the assertion ignores the date part. It
        // covers the number, the bar code and the "Pending" status.
        assertEquals("1 - 8906001234567\nStatus: Pending", row.substring(0, row.indexOf("\nDate: ")));
        // The bar code field is emptied after a successful add.
        assertEquals("", ((TextView) activity.findViewById(R.id.fieldBarCode)).getText().toString());
    }
}
