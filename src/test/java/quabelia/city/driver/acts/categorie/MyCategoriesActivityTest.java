/*
 * Shows the store's own categories and the defaults in two lists, both loaded from the backend. A
 * tap on a default opens its sub-categories, and a long press on an own category opens the edit
 * screen for a result. A long press on a default is refused with a toast. When the edit screen
 * reports back, the own list is reloaded: with no own category left it shows the empty message,
 * and a failed reload still hides the loader.
 */
package quabelia.city.driver.acts.categorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Const;

/** My categories: the store's own and the defaults; only its own can be edited. */
public class MyCategoriesActivityTest extends AppTest {

    @Test
    public void ownCategoryOpensForEditingAndADefaultForItsSubCategories() {
        Store store = signIn("1");
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"\", \"parent\": \"0\", \"store_id\": \""
                + store.getId() + "\"}"));
        MyCategoriesActivity activity = Robolectric.buildActivity(MyCategoriesActivity.class).setup().get();
        RecyclerView own = activity.findViewById(R.id.listCategories);
        RecyclerView defaults = activity.findViewById(R.id.listCategories2);
        // Each list gets its adapter only after its data arrives.
        waitFor(() -> own.getAdapter() != null && defaults.getAdapter() != null);
        // Bakery is the only own category, and the two defaults fill the second list.
        assertEquals(1, own.getAdapter().getItemCount());
        assertEquals(2, defaults.getAdapter().getItemCount());

        row(defaults, 0).performClick();
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySubCategoriesActivity.class.getName(), sub.getComponent().getClassName());
        // The category goes to the sub-category screen as JSON in the data extra, and is read back
        // here as a Category.
        assertEquals("Grocery", new Gson().fromJson(sub.getStringExtra("data"), Category.class).getTitle());

        assertTrue(row(own, 0).performLongClick()); // handled: the release does not click as well
        // The edit screen is started for a result, so its answer can lead to a reload.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditCategoryActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The request code tells onActivityResult that the edit screen is answering.
        assertEquals(Const.RC_EDIT_CATEGORY, edit.requestCode);
    }

    @Test
    public void defaultCategoryCannotBeEdited() {
        signIn("1");
        MyCategoriesActivity activity = Robolectric.buildActivity(MyCategoriesActivity.class).setup().get();
        RecyclerView defaults = activity.findViewById(R.id.listCategories2);
        waitFor(() -> defaults.getAdapter() != null);
        row(defaults, 0).performLongClick();
        assertEquals("You can not edit 'Default Categories'", ShadowToast.getTextOfLatestToast());
        // No screen is started for a default category.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reloadClearsGoneOwnCategoriesAndAServerErrorHidesTheLoader() {
        Store store = signIn("1");
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"\", \"parent\": \"0\", \"store_id\": \""
                + store.getId() + "\"}"));
        MyCategoriesActivity activity = Robolectric.buildActivity(MyCategoriesActivity.class).setup().get();
        RecyclerView own = activity.findViewById(R.id.listCategories);
        waitFor(() -> own.getAdapter() != null);
        // Bakery is removed from the backend while the screen is open, so the reload finds no own
        // category.
        backend.table("categories").remove(backend.row("categories", "id", "20"));
        // Calling onActivityResult with the edit request code and RESULT_OK makes the screen
        // reload its lists.
        activity.onActivityResult(Const.RC_EDIT_CATEGORY, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.textNoRecord).getVisibility() == View.VISIBLE);
        // With nothing to show, the reload removes the adapter instead of leaving the old rows in
        // place.
        assertNull(own.getAdapter());

        backend.table("categories").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        // The same answer now reloads against a backend that replies with an error.
        activity.onActivityResult(Const.RC_EDIT_CATEGORY, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
    }
}
