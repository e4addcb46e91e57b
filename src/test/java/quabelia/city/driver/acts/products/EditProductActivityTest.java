/*
 * Covers the edit product screen, which starts from a product passed as JSON. The first test adds
 * a product owned by the signed-in store and edits its name and bar code. It checks RESULT_OK and
 * the changed backend rows. The other two tests check which entry the category spinners start on
 * for a parent without an "All" entry and for an unknown category id.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Edit product: a product the store made gets a new name and the store's bar code. */
public class EditProductActivityTest extends AppTest {

    @Test
    public void ownProductIsEdited() {
        Store store = signIn("1");
        // store_id is set to the signed-in store's id, which makes this a product the store made
        // itself rather than a catalogue one.
        JsonObject ghee = JsonParser.parseString("{\"product_id\": \"9\", \"product_name\": \"Ghee\", \"category_id\": \"4\", \"mrp\": \"500\", "
                + "\"price\": \"480\", \"unit_value\": \"\", \"unit\": \"L\", \"product_image\": \"\", \"bar_code\": \"\", "
                + "\"product_description\": \"Pure ghee\", \"store_id\": \"" + store.getId() + "\"}").getAsJsonObject();
        // The product row must be in the stub table for the update to find it by product_id.
        backend.table("products").add(ghee);
        JsonObject own = ownProduct(store, "9", "3");
        // The activity receives the same JSON that sits in the table, so its form starts with
        // these values.
        EditProductActivity activity = Robolectric.buildActivity(EditProductActivity.class, new Intent().putExtra("data", ghee.toString())).setup().get();
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        waitFor(() -> subCategories.getAdapter() != null);
        // category_id "4" preselects "Edible Oils", the same mapping the add screen uses.
        assertEquals("Edible Oils", subCategories.getSelectedItem().toString());

        type(activity, R.id.fieldName, "Cow Ghee");
        type(activity, R.id.fieldBarCode, "8906000000099");
        clickText(activity, "Update");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The assertion reads the ghee object added to the table, so the name change must have
        // been written to that same table row.
        assertEquals("Cow Ghee", ghee.get("product_name").getAsString());
        // The bar code is checked on the store's own store_products row, not on the product row.
        assertEquals("8906000000099", own.get("bar_code").getAsString());
    }

    @Test
    public void subCategoryOfAParentWithoutAllIsPreset() {
        signIn("1");
        AddProductActivityTest.dairy(backend);
        EditProductActivity activity = Robolectric.buildActivity(EditProductActivity.class,
                new Intent().putExtra("data", "{\"product_id\": \"1\", \"product_name\": \"Curd\", \"category_id\": \"22\"}")).setup().get();
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        waitFor(() -> subCategories.getAdapter() != null);
        assertEquals("Curd", subCategories.getSelectedItem().toString());
    }

    @Test
    public void productOfAnUnknownCategoryListsTheCategoriesWithNonePicked() {
        signIn("1");
        EditProductActivity activity = Robolectric.buildActivity(EditProductActivity.class,
                new Intent().putExtra("data", "{\"product_id\": \"1\", \"product_name\": \"Curd\", \"category_id\": \"99\"}")).setup().get();
        Spinner categories = activity.findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null);
        // The category spinner falls back to its "Select" placeholder.
        assertEquals("Select", categories.getSelectedItem().toString());
    }
}
