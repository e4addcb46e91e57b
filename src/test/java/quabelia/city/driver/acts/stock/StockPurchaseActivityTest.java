package quabelia.city.driver.acts.stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
        ownProduct(store, "3", "0");
        JsonObject mustard = ownProduct(store, "4", "0");
        ownProduct(store, "5", "2");
        StockPurchaseActivity activity = Robolectric.buildActivity(StockPurchaseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        filter(list, "mustard", 1);

        View row = row(list, 0);
        ((TextView) row.findViewById(R.id.fieldAddStock)).setText("7");
        row.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "Purchased Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", mustard.get("stock").getAsString());
        assertEquals("7", mustard.get("purstock").getAsString());

        filter(list, "", 2);
        assertEquals("0", stock(list, 0));
        assertEquals("7", stock(list, 1));
    }

    static void filter(RecyclerView list, String query, int rows) {
        ((Filterable) list.getAdapter()).getFilter().filter(query);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    static String stock(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.fieldCurrentStock)).getText().toString();
    }
}
