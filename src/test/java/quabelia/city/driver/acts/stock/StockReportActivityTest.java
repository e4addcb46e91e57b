package quabelia.city.driver.acts.stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Stock report: each product's stock with its purchased and sold totals. */
public class StockReportActivityTest extends AppTest {

    @Test
    public void reportShowsStockAndTotals() {
        Store store = signIn("1");
        JsonObject oil = ownProduct(store, "3", "4");
        oil.addProperty("purstock", "6");
        oil.addProperty("sellstock", "2");
        RecyclerView list = Robolectric.buildActivity(StockReportActivity.class).setup().get().findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);

        View row = row(list, 0);
        assertEquals("Sunflower Oil", text(row, R.id.textTitle));
        assertEquals("4", text(row, R.id.textStock));
        assertEquals("6", text(row, R.id.textTotalPurchase));
        assertEquals("2", text(row, R.id.textTotalSales));
        assertEquals("1 L", text(row, R.id.textUnit));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
