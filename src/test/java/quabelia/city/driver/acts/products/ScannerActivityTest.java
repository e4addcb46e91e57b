/*
 * Hands a fake decoded result straight to the scanner's callback and checks that the screen
 * finishes with RESULT_OK and the code in the "data" extra.
 */
package quabelia.city.driver.acts.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;

/** Scanner: the code the camera reads goes back to the caller. */
public class ScannerActivityTest extends AppTest {

    @Test
    public void readCodeIsReturned() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The callback is called directly with a Result carrying only text and format. Raw bytes
        // and result points are null, so no camera is involved.
        activity.barcodeResult(new BarcodeResult(new Result("8901000000035", null, null, BarcodeFormat.EAN_13), null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("8901000000035", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }
}
