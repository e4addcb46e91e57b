/*
 * Drives StockSellActivity on one product row from ownProduct and sells the quantity typed into
 * the first list row. A sale of 3 from 5 must lower stock to 2, record 3 sold and show 2 in the
 * row. A sale above the listed stock must be refused on the device with no request, and a sale the
 * list still allows must be refused by the server after the backend stock is lowered behind it.
 * The paging test reuses StockReportActivityTest.nextPageFailsOnce.
 */
package quabelia.city.driver.acts.stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Stock sell: a sale takes from the stock; no sale goes past it, on the device or at the server. */
public class StockSellActivityTest extends AppTest {

    @Test
    public void saleTakesFromTheStock() {
        Store store = signIn("1");
        // Stock "5" becomes "2" and sellstock "3" after a sale of 3.
        JsonObject oil = ownProduct(store, "3", "5");
        RecyclerView list = open();
        sell(list, "3");
        waitFor(() -> "Sold Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", oil.get("stock").getAsString());
        assertEquals("3", oil.get("sellstock").getAsString());
        assertEquals("2", StockPurchaseActivityTest.stock(list, 0));
    }

    @Test
    public void aFailedPageComesOnTheNextScroll() {
        Store store = signIn("1");
        for (int i = 0; i < 11; i++) {
            ownProduct(store, "3", "4");
        }
        StockReportActivityTest.nextPageFailsOnce(backend, Robolectric.buildActivity(StockSellActivity.class).setup().get());
    }

    @Test
    public void saleBeyondTheStockIsRefused() {
        Store store = signIn("1");
        JsonObject oil = ownProduct(store, "3", "5");
        RecyclerView list = open();
        sell(list, "7");
        // The toast is read without waiting: 7 is above the listed stock of 5, so the device
        // refuses it at once.
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());

        // The backend stock drops to "1" while the list still shows 5, so a sale of 3 passes the
        // device check and must be refused by the server, leaving the stock at "1".
        oil.addProperty("stock", "1");
        sell(list, "3");
        waitFor(() -> "Not enough stock".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", oil.get("stock").getAsString());
    }

    private static RecyclerView open() {
        // The list is read once its adapter is set, which the tests take to mean the first load
        // has been shown.
        RecyclerView list = Robolectric.buildActivity(StockSellActivity.class).setup().get().findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void sell(RecyclerView list, String quantity) {
        View row = row(list, 0);
        ((TextView) row.findViewById(R.id.fieldAddStock)).setText(quantity);
        row.findViewById(R.id.btnAdd).performClick();
    }
}
