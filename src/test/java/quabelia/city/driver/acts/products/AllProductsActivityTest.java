/*
 * Covers the catalogue list for a category, which is shown with a tab per sub-category, along with
 * its search filter. Each test opens the list for a category id and waits for its adapter. Rows
 * are then changed through the row's add button, through the adapter's Filter, or by switching
 * tabs. Results are checked on the list and in the stub backend's store_products rows. The small
 * helpers below are shared by other tests through their package-level access.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.stock.StockReportActivityTest;
import quabelia.city.driver.models.Store;

/** All products: the catalogue products of a category, added to the store's own; also under a search. */
public class AllProductsActivityTest extends AppTest {

    @Test
    public void catalogueProductIsAddedWithItsStock() {
        Store store = signIn("1");
        AllProductsActivity activity = open("1");
        RecyclerView list = activity.findViewById(R.id.listProducts);
        // Category "1" yields three tabs here; emptyTabShowsNoProducts adds a fourth sub-category
        // and selects the tab at index 3.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabSubCategories)).getTabCount());
        // The first tab lists four catalogue products at first.
        assertEquals(4, list.getAdapter().getItemCount());

        View basmati = row(list, 0);
        ((TextView) basmati.findViewById(R.id.fieldAddStock)).setText("5");
        // The stock typed into the row's field is sent with the add request and stored as
        // purstock.
        basmati.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // An added product leaves the catalogue list, so four rows become three and the former
        // second row moves up to position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Whole Wheat Atta", title(list, 0));
        assertEquals("5", backend.row("store_products", "store_id", store.getId()).get("purstock").getAsString());
    }

    @Test
    public void searchedProductIsTheOneAdded() {
        Store store = signIn("1");
        RecyclerView list = open("1").findViewById(R.id.listProducts);
        // Filtering on "oil" leaves two rows. Row 1 of the filtered list is then added.
        filter(list, "oil", 2);
        row(list, 1).findViewById(R.id.btnAdd).performClick();
        waitFor(() -> "Added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The stored product_id "4" is the filtered row's product. This shows that the row
        // position is resolved against the filtered list, not against the full list.
        assertEquals("4", backend.row("store_products", "store_id", store.getId()).get("product_id").getAsString());
        assertEquals(1, list.getAdapter().getItemCount());
        // An empty query restores the full list, now three rows, because the added product stays
        // removed.
        filter(list, "", 3);
        assertEquals("Basmati Rice", title(list, 0));
        assertEquals("Whole Wheat Atta", title(list, 1));
        assertEquals("Sunflower Oil", title(list, 2));
    }

    @Test
    public void categoryWithoutSubCategoriesListsItsProducts() {
        signIn("1");
        // Category "3" has no sub-categories, and its two products are listed directly.
        assertEquals(2, ((RecyclerView) open("3").findViewById(R.id.listProducts)).getAdapter().getItemCount());
    }

    @Test
    public void emptyTabShowsNoProducts() {
        signIn("1");
        // The new category has parent "1", so it becomes a fourth tab with no products.
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"23\", \"title\": \"Spices\", \"image\": \"\", \"parent\": \"1\", \"store_id\": \"\"}"));
        AllProductsActivity activity = open("1");
        ((TabLayout) activity.findViewById(R.id.tabSubCategories)).getTabAt(3).select();
        // The no-products text appears only after the empty answer for the tab is handled, so the
        // count is checked after it.
        waitFor(() -> activity.findViewById(R.id.textNoProducts).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.listProducts)).getAdapter().getItemCount());
    }

    @Test
    public void answerOfAnEarlierTabIsDropped() throws InterruptedException {
        signIn("1");
        AllProductsActivity activity = open("1");
        RecyclerView list = activity.findViewById(R.id.listProducts);
        TabLayout tabs = activity.findViewById(R.id.tabSubCategories);
        // Tab 1 and then tab 2 are selected in quick succession, so two requests are in flight and
        // the earlier one may answer later.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        // The rows of tab 2 are known by their count of 2 and by "Sunflower Oil" at the top.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "Sunflower Oil".equals(title(list, 0)));
        Thread.sleep(500); // the earlier tab's answer arrives too
        // Idling the main looper runs any callback the earlier answer posted. If that answer were
        // applied, the row count would change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void failedCategoryRequestHidesTheProgress() {
        signIn("1");
        backend.table("categories").add(JsonNull.INSTANCE); // the server fails
        // The activity is built directly instead of through open(), because a failed request may
        // never set the adapter that open() waits for.
        AllProductsActivity activity = Robolectric.buildActivity(AllProductsActivity.class, new Intent().putExtra("key_id", "1")).setup().get();
        // The test has no assertion. It passes only if the progress layout reaches GONE before
        // waitFor gives up.
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
    }

    @Test
    public void aFailedPageComesOnTheNextScroll() {
        signIn("1");
        // Nine copies of product 1, with ids "100" to "108", lengthen category 3's list for the
        // paging check.
        for (int i = 0; i < 9; i++) {
            JsonObject copy = backend.row("products", "product_id", "1").deepCopy();
            copy.addProperty("product_id", "10" + i);
            backend.table("products").add(copy);
        }
        // The shared helper from the stock report tests makes one page request fail. It then
        // checks that the page comes on the next scroll.
        StockReportActivityTest.nextPageFailsOnce(backend, Robolectric.buildActivity(AllProductsActivity.class, new Intent().putExtra("key_id", "3")).setup().get());
    }

    /**
     * Opens the list for a category id and returns only once the first load has set the adapter.
     * Callers can then read rows at once.
     */
    private static AllProductsActivity open(String categoryId) {
        AllProductsActivity activity = Robolectric.buildActivity(AllProductsActivity.class, new Intent().putExtra("key_id", categoryId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Filter.filter publishes its results asynchronously, so the helper returns only after the
     * adapter reports the expected row count.
     */
    static void filter(RecyclerView list, String query, int rows) {
        ((Filterable) list.getAdapter()).getFilter().filter(query);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * row comes from the base test class. This reads the title text of the row at the given
     * position.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.textTitle)).getText().toString();
    }
}
