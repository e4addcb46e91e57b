/*
 * Covers the store's own product list for category 1. Products are owned through rows added to the
 * stub's store_products table. The list is opened and laid out so that its first row can be
 * reached. The tests flip that row's status and delete it, then check the row's texts, the toasts
 * and the backend rows.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** My products: the store's own products of a category, turning one off, deleting one. */
public class MyProductsActivityTest extends AppTest {

    /** My products of category 1, its list laid out once loaded. */
    private static MyProductsActivity open() {
        MyProductsActivity activity = Robolectric.buildActivity(MyProductsActivity.class,
                new Intent().putExtra("key_id", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        // RecyclerView creates view holders only during layout. Without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return activity;
    }

    @Test
    public void statusToggleTurnsTheProductOff() {
        Store store = signIn("1");
        // Products 3 and 5 are both owned, but the category 1 list holds one row. This shows the
        // list is filtered by category and not just by owner.
        JsonObject oil = own(store, "3");
        own(store, "5");
        MyProductsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sunflower Oil", this.<TextView>rowView(list, R.id.textTitle).getText().toString());
        assertEquals("Enabled", this.<TextView>rowView(list, R.id.textStatus).getText().toString());

        rowView(list, R.id.btnChngStatus).performClick();
        // The toast text is a CharSequence, so it is turned into a String for equals to match.
        waitFor(() -> "Product disabled".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", oil.get("status").getAsString());
        // Laying out again rebinds the changed row, so its status text can be read anew.
        list.layout(0, 0, 1080, 5000);
        assertEquals("Disabled", this.<TextView>rowView(list, R.id.textStatus).getText().toString());
    }

    @Test
    public void deletingTheLastProductShowsNoProducts() {
        Store store = signIn("1");
        own(store, "3");
        MyProductsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.listProducts);

        rowView(list, R.id.btnDlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Deleted Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Deleting the only owned product leaves the store with no store_products rows.
        assertTrue(backend.rows("store_products", "store_id", store.getId()).isEmpty());
        // With no rows left, the list shows its no-products text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoProducts).getVisibility());
    }

    /**
     * Each owned row starts enabled with status "1", and store_id is added separately from the
     * store object.
     */
    private JsonObject own(Store store, String productId) {
        JsonObject row = JsonParser.parseString("{\"product_id\": \"" + productId
                + "\", \"mrp\": \"180\", \"price\": \"170\", \"stock\": \"4\", \"status\": \"1\"}").getAsJsonObject();
        row.addProperty("store_id", store.getId());
        backend.table("store_products").add(row);
        return row;
    }

    /**
     * Always reads from the view holder at position 0, so callers must have laid out the list
     * first.
     */
    private <T extends android.view.View> T rowView(RecyclerView list, int id) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }
}
