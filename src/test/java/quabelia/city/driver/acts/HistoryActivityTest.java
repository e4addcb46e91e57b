/*
 * Seeds the stub's promotions table with three requests that differ by store or by type. It opens
 * the history screen for one type and checks that only the signed-in store's matching request is
 * listed, with its fields formatted.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** History: the store's promotion requests of the type asked for. */
public class HistoryActivityTest extends AppTest {

    @Test
    public void listsTheRequestsOfTheType() {
        Store store = signIn("1");
        // Only the first request matches both store and type. The second differs by type and the
        // third by store id "99", so a count of one shows both filters apply.
        request(store.getId(), "promotion", "for potential customer");
        request(store.getId(), "coupon", "for customer");
        request("99", "promotion", "for customer");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("type", "promotion")).setup().get();
        RecyclerView list = activity.findViewById(R.id.listHistory);
        // Waiting for an adapter to be set marks the load as done before the count is read.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Type: for potential customer", ((TextView) row.findViewById(R.id.textType)).getText().toString());
        // The stored request_date is shown as a month abbreviation, day and year, with the time of
        // day dropped.
        assertEquals("Jan 05, 2025", ((TextView) row.findViewById(R.id.textDate)).getText().toString());
        assertEquals("Approved", ((TextView) row.findViewById(R.id.textStatus)).getText().toString());
    }

    private void request(String storeId, String type, String requestFor) {
        // The arguments are pasted into the JSON text without escaping, so they must not contain
        // quotes or backslashes.
        backend.table("promotions").add(JsonParser.parseString("{\"store_id\": \"" + storeId + "\", \"type\": \"" + type
                + "\", \"title\": \"Festive offer\", \"descsription\": \"10% off\", \"request_for\": \"" + requestFor
                + "\", \"request_status\": \"Approved\", \"request_date\": \"2025-01-05 10:00:00\"}"));
    }
}
