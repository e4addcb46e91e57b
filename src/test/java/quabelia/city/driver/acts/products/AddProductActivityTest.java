/*
 * Covers the add product screen opened for a sub-category id. Each test starts the screen and
 * waits for its category spinners to fill from the stub backend. The main test then types the
 * fields, injects a scanned code and saves. It checks that the product history is opened next and
 * that the stub backend holds the new product and its stock row. The other tests check which entry
 * the spinners start on: one for a parent whose sub-categories have no "All" entry, and one for an
 * id that matches no category.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;
import stub.backend.Backend;

/** Add product: into the sub-category it was opened for, with its stock and scanned bar code; then the product history. */
public class AddProductActivityTest extends AppTest {

    @Test
    public void productIsAddedToTheSubCategory() {
        Store store = signIn("1");
        AddProductActivity activity = Robolectric.buildActivity(AddProductActivity.class, new Intent().putExtra("key_id", "4")).setup().get();
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        // The spinners are filled by an asynchronous category request, so their selection can only
        // be read after the adapter is set.
        waitFor(() -> subCategories.getAdapter() != null);
        // Sub-category id "4" resolves to the "Edible Oils" entry, which shows the screen
        // preselects the id it was opened for.
        assertEquals("Edible Oils", subCategories.getSelectedItem().toString());

        type(activity, R.id.fieldName, "Groundnut Oil");
        type(activity, R.id.fieldMrp, "150");
        type(activity, R.id.fieldRate, "140");
        type(activity, R.id.fieldStock, "6");
        type(activity, R.id.fieldUnit, "L");
        // Calling the handler directly with a null view stands for tapping the icon. The next line
        // expects it to have started the scanner.
        activity.pickBarCode(null); // the Scan icon beside the bar code field
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "8901234567890"));
        // The scanned code must appear in the bar code field before saving, since Save sends what
        // the form holds.
        assertEquals("8901234567890", ((TextView) activity.findViewById(R.id.fieldBarCode)).getText().toString());
        clickText(activity, "Save");
        // Saving completes asynchronously, and starting the history screen is the only visible
        // sign that it has finished.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history is opened for the same sub-category id the form was opened with.
        assertEquals("4", history.getStringExtra("key_id"));
        JsonObject product = backend.row("products", "product_name", "Groundnut Oil");
        assertEquals("4", product.get("category_id").getAsString());
        assertEquals("Groundnut Oil", product.get("product_description").getAsString());
        assertEquals("8901234567890", product.get("bar_code").getAsString());
        // Stock is not stored on the product row. It lands on the store_products row keyed by the
        // new product's generated id, so that id is read back from the product row first.
        assertEquals("6", backend.row("store_products", "product_id", product.get("product_id").getAsString()).get("stock").getAsString());
    }

    @Test
    public void subCategoryOfAParentWithoutAllIsPreselected() {
        signIn("1");
        // The extra categories are added before the activity is built, so they are already in the
        // first category request.
        dairy(backend);
        AddProductActivity activity = Robolectric.buildActivity(AddProductActivity.class, new Intent().putExtra("key_id", "22")).setup().get();
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        waitFor(() -> subCategories.getAdapter() != null);
        assertEquals("Curd", subCategories.getSelectedItem().toString());
    }

    @Test
    public void unknownSubCategoryListsTheCategoriesWithNonePicked() {
        signIn("1");
        AddProductActivity activity = Robolectric.buildActivity(AddProductActivity.class, new Intent().putExtra("key_id", "99")).setup().get();
        Spinner categories = activity.findViewById(R.id.spinnerCategory);
        // Here the adapter alone is not enough: the test also waits for the category progress bar
        // to be gone before reading the selection.
        waitFor(() -> categories.getAdapter() != null && activity.findViewById(R.id.progressBarCategory).getVisibility() == View.GONE);
        // Index 0 holds the "Select" placeholder, so real categories start at index 1, as the next
        // assertion shows.
        assertEquals("Select", categories.getSelectedItem().toString());
        assertEquals("Grocery", categories.getAdapter().getItem(1).toString());
    }

    /** A default category whose sub-categories come without an "All" entry. */
    static void dairy(Backend backend) {
        // Each string is the rest of a category object after its id: "20" is a top-level entry
        // with parent "0", and "21" and "22" point to it as their parent.
        for (String row : new String[]{"\"20\", \"title\": \"Dairy\", \"parent\": \"0\"",
                "\"21\", \"title\": \"Milk\", \"parent\": \"20\"", "\"22\", \"title\": \"Curd\", \"parent\": \"20\""}) {
            // The wrapper adds the id key in front and empty image and store_id fields behind, so
            // each row has the same keys as the stub's other categories.
            backend.table("categories").add(JsonParser.parseString("{\"id\": " + row + ", \"image\": \"\", \"store_id\": \"\"}"));
        }
    }
}
