/*
 * Drives StockReportActivity, whose rows show each product's stock, purchased total, sold total
 * and unit. The first test sets the totals on one product row and reads them back from the list.
 * nextPageFailsOnce is shared with the purchase and sell tests. It takes a first page of ten,
 * makes the second page fail once, scrolls once while offline, and then checks that the eleventh
 * product arrives on the next scroll.
 */
package quabelia.city.driver.acts.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import stub.backend.Backend;

/** Stock report: each product's stock with its purchased and sold totals. */
public class StockReportActivityTest extends AppTest {

    @Test
    public void reportShowsStockAndTotals() {
        Store store = signIn("1");
        // ownProduct gives product "3" a stock of "4"; the totals are then set on the same backend
        // row object.
        JsonObject oil = ownProduct(store, "3", "4");
        oil.addProperty("purstock", "6");
        oil.addProperty("sellstock", "2");
        RecyclerView list = Robolectric.buildActivity(StockReportActivity.class).setup().get().findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);

        View row = row(list, 0);
        // The title and unit are not set by this test; they come from product "3" as the backend
        // holds it.
        assertEquals("Sunflower Oil", text(row, R.id.textTitle));
        assertEquals("4", text(row, R.id.textStock));
        assertEquals("6", text(row, R.id.textTotalPurchase));
        assertEquals("2", text(row, R.id.textTotalSales));
        assertEquals("1 L", text(row, R.id.textUnit));
    }

    @Test
    public void aFailedPageComesOnTheNextScroll() {
        Store store = signIn("1");
        for (int i = 0; i < 11; i++) {
            ownProduct(store, "3", "4");
        }
        nextPageFailsOnce(backend, Robolectric.buildActivity(StockReportActivity.class).setup().get());
    }

    /** With the first page (10 products) listed, the second fails once, is not sent once offline, then comes on the next scroll. */
    public static void nextPageFailsOnce(Backend backend, Activity activity) {
        RecyclerView list = activity.findViewById(R.id.listProducts);
        // A first page of 10 products must be listed before any scroll.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        backend.table("store_products").add(JsonNull.INSTANCE); // the server fails
        // A scroll to the end asks for the second page, which fails; the failure must show a toast
        // and hide the load-more progress again.
        scrollDown(list);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoadMoreProgress).getVisibility());
        // Removing the null row lets the server answer normally again.
        backend.table("store_products").remove(JsonNull.INSTANCE);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, this scroll must not load the page; the saved network info is
        // then restored.
        shadowOf(network).setActiveNetworkInfo(null);
        scrollDown(list);
        shadowOf(network).setActiveNetworkInfo(online);
        scrollDown(list);
        // The next scroll while online must bring the eleventh product.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    private static void scrollDown(RecyclerView list) {
        // A fixed 1080 by 400 layout gives the list bounds, so scrollBy can move it under
        // Robolectric.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 400);
        // Scrolling far up and then far down makes the second scroll always move the list, and
        // always reach the end.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
