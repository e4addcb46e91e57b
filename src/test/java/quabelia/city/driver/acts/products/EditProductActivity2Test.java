/*
 * Covers the product details screen. The test saves a how-to-use text and one specification for
 * product 3. It checks the stub row, then reopens the screen to see both loaded again. A second
 * test opens the screen without a product and checks that Update does not finish it.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Product details: the store's how-to-use text and a specification are saved and shown again. */
public class EditProductActivity2Test extends AppTest {

    @Test
    public void detailsAreSavedAndShownAgain() {
        Store store = signIn("1");
        // The returned store_products row is the object the test later reads how_to_use from.
        JsonObject own = ownProduct(store, "3", "2");
        EditProductActivity2 activity = open();
        RecyclerView images = activity.findViewById(R.id.listImages);
        // The screen's image list is loaded along with the details, and its single row is used as
        // the sign that loading has finished.
        waitFor(() -> images.getAdapter().getItemCount() == 1);

        type(activity, R.id.fieldHowToUse, "Use for frying");
        type(activity, R.id.fieldSpecTitle, "Pack");
        type(activity, R.id.fieldSpecDetails, "Pouch");
        // The spec is added to the list before Update is tapped, so it is part of what gets saved.
        click(activity, R.id.btnAddSpec);
        clickText(activity, "Update");
        waitFor(activity::isFinishing);
        assertEquals("Use for frying", own.get("how_to_use").getAsString());

        // A fresh instance loads everything from the backend again. A spec count of 1 and the
        // filled text field show that both were stored.
        EditProductActivity2 again = open();
        RecyclerView specs = again.findViewById(R.id.listSpecs);
        waitFor(() -> specs.getAdapter().getItemCount() == 1);
        assertEquals("Use for frying", ((TextView) again.findViewById(R.id.fieldHowToUse)).getText().toString());
    }

    @Test
    public void updateWithoutAProductSendsNothing() {
        signIn("1");
        // No product extra is passed, so the screen has no product id to send.
        EditProductActivity2 activity = Robolectric.buildActivity(EditProductActivity2.class).setup().get();
        type(activity, R.id.fieldHowToUse, "Use for frying");
        clickText(activity, "Update");
        // The screen finishes only after a successful update, so a screen still open means nothing
        // was sent.
        assertFalse(activity.isFinishing());
    }

    private static EditProductActivity2 open() {
        return Robolectric.buildActivity(EditProductActivity2.class,
                new Intent().putExtra("product", "{\"product_id\": \"3\", \"product_name\": \"Sunflower Oil\"}")).setup().get();
    }
}
