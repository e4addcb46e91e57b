/*
 * Drives the sub-category screen through Robolectric, passing the parent category as JSON in the
 * "data" extra, and checks the two lists it fills from the backend. The defaults list's second row
 * starts the add-product screen with key_id "4". The store's own list is seeded with a row whose
 * store_id is the signed-in store's id, and a long press on it opens the category editor. A third
 * case seeds an unreadable row so the server fails, and checks only that the progress layout ends
 * up gone.
 */
package quabelia.city.driver.acts.categorie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.AddProductActivity;
import quabelia.city.driver.models.Store;

/** Sub-categories of a default category (its "All" entry is not listed); a tap adds a product to one. */
public class MySubCategoriesActivityTest extends AppTest {

    @Test
    public void subCategoryOpensAddProduct() {
        signIn("1");
        MySubCategoriesActivity activity = Robolectric.buildActivity(MySubCategoriesActivity.class, new Intent().putExtra("data",
                "{\"id\": \"1\", \"title\": \"Grocery\", \"image\": \"grocery.png\", \"parentCategoryId\": \"0\", \"createdBy\": \"\"}")).setup().get();
        RecyclerView defaults = activity.findViewById(R.id.listCategories2);
        // The lists load asynchronously, so the adapter is still null right after setup; asserting
        // before this wait would throw.
        waitFor(() -> defaults.getAdapter() != null);
        // A fresh store has no categories of its own, so the no-record text shows even while the
        // defaults list holds two rows.
        assertEquals(2, defaults.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoRecord).getVisibility());

        // The second default row (index 1) is the one whose id, "4", must arrive as key_id.
        row(defaults, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("key_id"));
    }

    @Test
    public void firstOwnSubCategoryOpensForEditing() {
        Store store = signIn("1");
        // The parent "1" matches the id in the data extra, and the store_id ties the row to the
        // signed-in store, so it lands in the own list rather than the defaults.
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"\", \"parent\": \"1\", \"store_id\": \""
                + store.getId() + "\"}"));
        MySubCategoriesActivity activity = Robolectric.buildActivity(MySubCategoriesActivity.class, new Intent().putExtra("data",
                "{\"id\": \"1\", \"title\": \"Grocery\", \"createdBy\": \"\"}")).setup().get();
        RecyclerView own = activity.findViewById(R.id.listCategories);
        waitFor(() -> own.getAdapter() != null);
        row(own, 0).performLongClick();
        assertEquals(EditCategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorHidesTheLoader() {
        signIn("1");
        backend.table("categories").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        MySubCategoriesActivity activity = Robolectric.buildActivity(MySubCategoriesActivity.class, new Intent().putExtra("data",
                "{\"id\": \"1\", \"title\": \"Grocery\", \"createdBy\": \"\"}")).setup().get();
        // The wait is the assertion: if the loader never hides on a failed load, waitFor never
        // succeeds.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
    }
}
