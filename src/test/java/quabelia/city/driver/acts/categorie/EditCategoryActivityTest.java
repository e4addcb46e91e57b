/*
 * Opens the edit screen with a category passed as JSON, renames it and saves. The store's own
 * category is changed in the backend and the screen closes with RESULT_OK. For a default category
 * the server refuses, a toast shows, and the row keeps its title.
 */
package quabelia.city.driver.acts.categorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Edit category: the store renames its own category; the server refuses to edit a default one. */
public class EditCategoryActivityTest extends AppTest {

    @Test
    public void ownCategoryIsRenamed() {
        Store store = signIn("1");
        // The row is kept as an object so the test can later read the title the backend wrote into
        // it.
        JsonElement bakery = JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"bakery.png\", \"parent\": \"0\", \"store_id\": \""
                + store.getId() + "\"}");
        backend.table("categories").add(bakery);
        // The screen takes the category in the app's own field names, parentCategoryId and
        // createdBy, while the backend row uses parent and store_id.
        EditCategoryActivity activity = edit("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"bakery.png\", \"parentCategoryId\": \"0\", \"createdBy\": \""
                + store.getId() + "\"}");
        type(activity, R.id.fieldName, "Bakery and Cakes");
        clickText(activity, "Update");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The backend edits the row in place, so the same object now carries the new title.
        assertEquals("Bakery and Cakes", bakery.getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void defaultCategoryIsNotEdited() {
        signIn("1");
        EditCategoryActivity activity = edit("{\"id\": \"1\", \"title\": \"Grocery\", \"image\": \"grocery.png\", \"parentCategoryId\": \"0\", \"createdBy\": \"\"}");
        type(activity, R.id.fieldName, "Food");
        clickText(activity, "Update");
        // The refusal comes back from the server, so the test waits for its toast.
        waitFor(() -> "You can not edit 'Default Categories'".equals(ShadowToast.getTextOfLatestToast()));
        // A refused update leaves the screen open.
        assertFalse(activity.isFinishing());
        assertEquals("Grocery", backend.row("categories", "id", "1").get("title").getAsString());
    }

    private static EditCategoryActivity edit(String category) {
        // The category JSON goes in the data extra.
        return Robolectric.buildActivity(EditCategoryActivity.class, new Intent().putExtra("data", category)).setup().get();
    }
}
