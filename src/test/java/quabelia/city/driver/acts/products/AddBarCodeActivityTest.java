/*
 * Drives the bar code flow end to end. The test opens the store's product list and taps a row's
 * bar code button. It passes the started intent to the bar code screen, fakes the scanner's answer
 * and saves. It then checks the stub backend row and the intent handed back to the list.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.models.Store;

/** Bar code: from my products' row, a scanned code is saved for the product and handed back. */
public class AddBarCodeActivityTest extends AppTest {

    @Test
    public void scannedBarCodeIsSaved() {
        Store store = signIn("1");
        JsonObject own = ownProduct(store, "3", "2");
        MyProductsActivity products = Robolectric.buildActivity(MyProductsActivity.class, new Intent().putExtra("key_id", "4")).setup().get();
        RecyclerView list = products.findViewById(R.id.listProducts);
        // The adapter is set only once the product load completes, so the row lookup waits for it
        // first.
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.btnBarCode).performClick();
        // The intent started by the row button is reused as is, so the bar code screen receives
        // exactly the extras the list put in it.
        Intent open = shadowOf(products).getNextStartedActivity();

        AddBarCodeActivity activity = Robolectric.buildActivity(AddBarCodeActivity.class, open).setup().get();
        clickText(activity, "Scan");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // receiveResult delivers the code as though the scanner had finished, without running
        // ScannerActivity.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "8906000000123"));
        clickText(activity, "Save");
        waitFor(activity::isFinishing);

        assertEquals("8906000000123", own.get("bar_code").getAsString());
        Intent result = shadowOf(activity).getResultIntent();
        // "0" is the position of the tapped row, which lets the caller tell which row the returned
        // product belongs to.
        assertEquals("0", result.getStringExtra("position"));
        assertEquals("8906000000123", new Gson().fromJson(result.getStringExtra("data"), Product.class).getBarCode());
    }
}
