/*
 * Covers picking a product for a deal. The test owns product 1 through a store_products row and
 * opens the picker for category 3. It taps the only row and checks the product passed to the deal
 * form. It then answers that form with RESULT_OK and checks that the picker closes with RESULT_OK
 * too.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.deal.AddDealActivity;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.models.Store;

/** Select product: a product of the category is picked for a deal; a saved deal closes the picker. */
public class SelectProductActivityTest extends AppTest {

    @Test
    public void pickedProductGoesToTheDealForm() {
        Store store = signIn("1");
        // The store's own row sets price "110", which the picked product must carry as its rate.
        backend.table("store_products").add(JsonParser.parseString("{\"store_id\": \"" + store.getId()
                + "\", \"product_id\": \"1\", \"mrp\": \"120\", \"price\": \"110\", \"stock\": \"9\", \"status\": \"1\"}"));
        SelectProductActivity activity = Robolectric.buildActivity(SelectProductActivity.class,
                new Intent().putExtra("key_id", "3")).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        // The adapter may be set before the row arrives, so both conditions are checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Layout creates the view holder that the click below needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDealActivity.class.getName(), deal.getComponent().getClassName());
        Product product = new Gson().fromJson(deal.getStringExtra("product"), Product.class);
        assertEquals("1", product.getId());
        // The rate comes from the store's own price, not from the catalogue row.
        assertEquals("110", product.getRate());

        // A saved deal is answered with RESULT_OK. The picker then finishes itself with the same
        // result code.
        shadowOf(activity).receiveResult(deal, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
