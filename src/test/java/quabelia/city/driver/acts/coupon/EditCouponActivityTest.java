/*
 * Opens the edit-coupon screen with an existing coupon's JSON and checks that the fields are
 * filled from it, with dates shown day-first. It then checks the name validation, an end date the
 * server refuses, and a successful save. The same JsonObject is both passed as the extra and added
 * to the backend table; since the backend updates that object in place, reading it afterwards
 * shows what was stored.
 */
package quabelia.city.driver.acts.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static quabelia.city.driver.acts.coupon.AddCouponActivityTest.error;
import static quabelia.city.driver.acts.coupon.AddCouponActivityTest.text;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Edit coupon: the coupon's fields are shown, checked, refused when the end is before the start, then saved. */
public class EditCouponActivityTest extends AppTest {

    @Test
    public void checksRefusesAnEarlierEndThenSaves() {
        Store store = signIn("1");
        JsonObject coupon = JsonParser.parseString("{\"coupon_id\": \"1\", \"store_id\": \"" + store.getId()
                + "\", \"coupon_title\": \"Festive\", \"coupon_code\": \"DIWALI50\", \"value\": \"50\", \"cart_value\": \"500\","
                + " \"restriction\": \"1\", \"from\": \"2025-01-05\", \"to\": \"2025-01-31\"}").getAsJsonObject();
        backend.table("coupons").add(coupon);
        EditCouponActivity activity = Robolectric.buildActivity(EditCouponActivity.class,
                new Intent().putExtra("data", coupon.toString())).setup().get();
        assertEquals("05/01/2025", text(activity, R.id.fieldFromDate));
        assertEquals("DIWALI50", text(activity, R.id.fieldCode));
        // Clearing the name must raise the same error the add screen uses.
        type(activity, R.id.fieldName, "");
        activity.updateCoupon(null);
        assertEquals("Coupon name required", error(activity, R.id.fieldName));
        type(activity, R.id.fieldName, "Holi");

        // An end date set before the start (the picker's minimum) is refused by the server, and the screen stays.
        pickDate(activity, R.id.fieldToDate, 2024, 11, 1);
        // The server refuses the earlier end, so the loader hides, the screen stays open and the
        // stored "to" is still 2025-01-31.
        activity.updateCoupon(null);
        View progress = activity.findViewById(R.id.layoutProgress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        assertEquals("2025-01-31", coupon.get("to").getAsString());

        // Month 1 is February; 28 Feb 2025 falls after the 5 Jan start, so this save is accepted
        // along with the new "Holi" title.
        pickDate(activity, R.id.fieldToDate, 2025, 1, 28);
        activity.updateCoupon(null);
        waitFor(activity::isFinishing);
        assertEquals("2025-02-28", coupon.get("to").getAsString());
        assertEquals("Holi", coupon.get("coupon_title").getAsString());
    }
}
