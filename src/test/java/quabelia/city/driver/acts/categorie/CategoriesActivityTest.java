/*
 * Lists the categories for a store. Two rows are added to the backend, one for this store and one
 * for store "99", and the list must hold the defaults plus the store's own. Tapping a category
 * opens the product screen for its id, and a backend error must still hide the loading view.
 */
package quabelia.city.driver.acts.categorie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.MyProductsActivity;
import quabelia.city.driver.models.Store;

/** Categories: the defaults and the store's own (not another store's); a tap opens its products. */
public class CategoriesActivityTest extends AppTest {

    @Test
    public void categoryOpensTheStoresProductsOfIt() {
        Store store = signIn("1");
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"\", \"parent\": \"0\", \"store_id\": \""
                + store.getId() + "\"}"));
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"21\", \"title\": \"Toys\", \"image\": \"\", \"parent\": \"0\", \"store_id\": \"99\"}"));
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listCategories);
        waitFor(() -> list.getAdapter() != null);
        // The two defaults plus Bakery make three; Toys, owned by store 99, is left out.
        assertEquals(3, list.getAdapter().getItemCount());

        View grocery = row(list, 0);
        assertEquals("Grocery", ((TextView) grocery.findViewById(R.id.textTitle)).getText().toString());
        grocery.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProductsActivity.class.getName(), next.getComponent().getClassName());
        // Grocery, the first default, has id "1", which is passed as key_id.
        assertEquals("1", next.getStringExtra("key_id"));
    }

    @Test
    public void serverErrorHidesTheLoader() {
        signIn("1");
        backend.table("categories").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // The loading view must go away even though the reply is an error.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
    }
}
