/*
 * Drives StockPurchaseActivity, which lists the store's out-of-stock products (stock "0") from
 * rows that ownProduct writes. The first test filters the list to one product, buys 7 of it, and
 * checks that the purchase lands on that product's backend row and on its row in the unfiltered
 * list. The second reuses the paging check of StockReportActivityTest. The third picks two filters
 * from the popup menu while the backend is held, and checks that the last filter's empty result is
 * shown. filter and stock are package-level helpers that the sell test also uses.
 */
package quabelia.city.driver.acts.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Stock purchase: out-of-stock products; a purchase made under a search adds to that product's row. */
public class StockPurchaseActivityTest extends AppTest {

    @Test
    public void purchaseUnderASearchUpdatesThatProduct() {
        Store store = signIn("1");
        // Products "3" and "4" have stock "0" and product "5" has "2"; only the first two are
        // listed.
        ownProduct(store, "3", "0");
        JsonObject mustard = ownProduct(store, "4", "0");
        ownProduct(store, "5", "2");
        StockPurchaseActivity activity = Robolectric.buildActivity(StockPurchaseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The filter leaves one row, mustard; this row is at position 0 only while the filter is
        // applied.
        filter(list, "mustard", 1);

        View row = row(list, 0);
        ((TextView) row.findViewById(R.id.fieldAddStock)).setText("7");
        row.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "Purchased Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The purchase of 7 sets both stock and purstock on mustard's backend row.
        assertEquals("7", mustard.get("stock").getAsString());
        assertEquals("7", mustard.get("purstock").getAsString());

        // With the filter cleared, product "3" is still at "0" and mustard, now second, shows "7",
        // so the purchase went to the filtered product and not to position 0.
        filter(list, "", 2);
        assertEquals("0", stock(list, 0));
        assertEquals("7", stock(list, 1));
    }

    @Test
    public void aFailedPageComesOnTheNextScroll() {
        Store store = signIn("1");
        for (int i = 0; i < 11; i++) {
            ownProduct(store, "3", "0");
        }
        // Eleven out-of-stock products make a first page of 10 and a second page of 1.
        StockReportActivityTest.nextPageFailsOnce(backend, Robolectric.buildActivity(StockPurchaseActivity.class).setup().get());
    }

    @Test
    public void theLastFilterChosenIsShownEvenWhenEmpty() {
        Store store = signIn("1");
        ownProduct(store, "3", "0");
        ownProduct(store, "4", "0");
        StockPurchaseActivity activity = Robolectric.buildActivity(StockPurchaseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        synchronized (backend) { // the server answers once both filters are chosen
            // Both filters are picked before the backend answers; "In stock" is the last one, and
            // neither product has stock.
            pickFilter(activity, "All products");
            pickFilter(activity, "In stock");
        }
        waitFor(() -> activity.findViewById(R.id.textNoProducts).getVisibility() == View.VISIBLE);
        // Idling the main looper runs any update still queued, so an answer for "All products"
        // cannot refill the list after the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Taps the filter button and the menu entry with this title. */
    private static void pickFilter(Activity activity, String title) {
        click(activity, R.id.btnFilter);
        // The popup menu opens in a window of its own, so every root view that WindowManagerGlobal
        // knows of is searched for the entry.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View item = viewWithText(windows.getRootView(name), title);
            if (item != null) {
                // Climbs from the matching text view to the row that is a direct child of the
                // menu's ListView.
                while (!(item.getParent() instanceof ListView)) {
                    item = (View) item.getParent();
                }
                ListView menu = (ListView) item.getParent();
                // Clicking through the ListView with the row's position runs the menu's item-click
                // handling; idling then runs what that click posts.
                menu.performItemClick(item, menu.getPositionForView(item), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Thrown when no open window shows an entry with this title.
        throw new AssertionError("No menu entry " + title);
    }

    static void filter(RecyclerView list, String query, int rows) {
        ((Filterable) list.getAdapter()).getFilter().filter(query);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    static String stock(RecyclerView list, int position) {
        // Reads the current-stock field of the row at this position; the sell test uses it too.
        return ((TextView) row(list, position).findViewById(R.id.fieldCurrentStock)).getText().toString();
    }
}
