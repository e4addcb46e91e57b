/*
 * Opens the brand list and waits for the three catalogue brands. It then taps the second brand and
 * checks that the product screen starts for that brand's id.
 */
package quabelia.city.driver.acts.brand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.MyProductsActivity;

/** Brands: the catalogue's brands; a tap opens the store's products of that brand. */
public class BrandsActivityTest extends AppTest {

    @Test
    public void brandOpensItsProducts() {
        signIn("1");
        BrandsActivity activity = Robolectric.buildActivity(BrandsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listBrands);
        // The item count is polled until the brands arrive.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Sunfield", ((TextView) row(list, 1).findViewById(R.id.textTitle)).getText().toString());

        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProductsActivity.class.getName(), next.getComponent().getClassName());
        // Sunfield, at position 1, has brand id "2", which is passed in the brand extra.
        assertEquals("2", next.getStringExtra("brand"));
    }
}
