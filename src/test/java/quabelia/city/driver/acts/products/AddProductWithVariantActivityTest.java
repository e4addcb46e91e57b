/*
 * Covers the add-with-variant screen. The first test grants storage permissions and feeds an image
 * back to the product picture tap. It picks a category and sub-category by spinner index, types
 * the fields and saves. It then checks that the product history is opened and that the stub
 * backend has the product row and its uploaded image. The other two tests check which spinner
 * entry is preselected for a known and an unknown sub-category id.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Add product with variant: the base product with its picked image, in the chosen sub-category. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddProductWithVariantActivityTest extends AppTest {

    @Test
    public void productWithImageIsAdded() {
        Store store = signIn("1");
        // No extras are passed, so nothing is preselected and the category is chosen by index
        // below.
        AddProductWithVariantActivity activity = Robolectric.buildActivity(AddProductWithVariantActivity.class).setup().get();
        // The permissions are granted before the image tap because the next step expects that tap
        // to have started an activity to answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.imgProduct);
        // The picked image is answered with a file URI for a drawable in the source tree. The path
        // is relative to the module's working directory.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/img_default.png"))));
        Spinner categories = activity.findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null);
        // Index 2 of the category spinner, then index 1 of its sub-categories, is the pair that
        // leads to category id "5" in the assertion below.
        categories.setSelection(2);
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        // The sub-category spinner is filled only after a category is selected, so it gets its own
        // wait.
        waitFor(() -> subCategories.getAdapter() != null);
        subCategories.setSelection(1);

        type(activity, R.id.fieldName, "Herbal Soap");
        type(activity, R.id.fieldDesc, "Soap with tulsi");
        type(activity, R.id.fieldMrp, "50");
        type(activity, R.id.fieldRate, "45");
        type(activity, R.id.fieldStock, "10");
        type(activity, R.id.fieldUnit, "g");
        clickText(activity, "Save");
        // Saving involves an upload and a request, so the test waits until the history screen has
        // been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ProductsHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject product = backend.row("products", "product_name", "Herbal Soap");
        assertEquals("5", product.get("category_id").getAsString());
        // store_id ties the new product to the signed-in store, which is what sets a store's own
        // products apart from the catalogue.
        assertEquals(store.getId(), product.get("store_id").getAsString());
        // The upload is looked up under the file name saved in product_image, so the row and the
        // stored file must agree.
        assertNotNull(backend.upload("products", product.get("product_image").getAsString()));
    }

    @Test
    public void subCategoryOpenedForIsPreselected() {
        signIn("1");
        AddProductWithVariantActivity activity = Robolectric.buildActivity(AddProductWithVariantActivity.class, new Intent().putExtra("key_id", "4")).setup().get();
        Spinner subCategories = activity.findViewById(R.id.spinnerSubCategory);
        waitFor(() -> subCategories.getAdapter() != null);
        assertEquals("Edible Oils", subCategories.getSelectedItem().toString());
    }

    @Test
    public void unknownSubCategoryListsTheCategoriesWithNonePicked() {
        signIn("1");
        // Id "99" matches no category, so the category spinner stays on its "Select" placeholder.
        AddProductWithVariantActivity activity = Robolectric.buildActivity(AddProductWithVariantActivity.class, new Intent().putExtra("key_id", "99")).setup().get();
        Spinner categories = activity.findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null);
        assertEquals("Select", categories.getSelectedItem().toString());
    }
}
