/*
 * Walks the add-coupon screen through each validation step in the order the screen checks them,
 * calling createCoupon(null) directly after each fix so that the next toast or field error
 * appears. It then confirms the result code and the coupon row stored under the store's id. The
 * second case fills every field against a backend holding an unreadable row, and expects the
 * loader hidden and the server-error toast. The text and error helpers are package-static so the
 * edit-coupon tests reuse them.
 */
package quabelia.city.driver.acts.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Add coupon: dates and fields are checked in order, then the coupon is stored for the store. */
public class AddCouponActivityTest extends AppTest {

    @Test
    public void checksDatesAndFieldsInOrderThenCreates() {
        Store store = signIn("1");
        AddCouponActivity activity = Robolectric.buildActivity(AddCouponActivity.class).setup().get();
        // Tapping the to-date before any from-date is picked is refused with a toast instead of
        // opening a picker.
        click(activity, R.id.fieldToDate);
        assertEquals("Please select 'from date' first", ShadowToast.getTextOfLatestToast());
        activity.createCoupon(null);
        assertEquals("Please select 'from date'", ShadowToast.getTextOfLatestToast());
        // The month argument is zero-based: 2025, 0, 5 is 5 January, shown day-first as 05/01/2025
        // and stored later as 2025-01-05.
        pickDate(activity, R.id.fieldFromDate, 2025, 0, 5);
        assertEquals("05/01/2025", text(activity, R.id.fieldFromDate));
        activity.createCoupon(null);
        assertEquals("Please select 'to date'", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.fieldToDate, 2025, 0, 31);
        activity.createCoupon(null);
        // The name is checked before the value, so with both empty only the name error is expected
        // here.
        assertEquals("Coupon name required", error(activity, R.id.fieldName));
        type(activity, R.id.fieldName, "Festive");
        type(activity, R.id.fieldCode, "DIWALI50");
        activity.createCoupon(null);
        // Name and code are now filled, so the value is the next field to fail.
        assertEquals("Coupon value required", error(activity, R.id.fieldValue));
        type(activity, R.id.fieldValue, "50");
        type(activity, R.id.fieldCartValue, "500");
        activity.createCoupon(null);
        // Value and cart value are set, leaving the uses restriction as the last required field.
        assertEquals("Uses restriction required", error(activity, R.id.fieldUsesRestriction));
        type(activity, R.id.fieldUsesRestriction, "1");

        activity.createCoupon(null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The row is looked up by the signed-in store's id, which proves the coupon was stored for
        // that store; dates are shown day-first but sent year-month-day.
        JsonObject coupon = backend.row("coupons", "store_id", store.getId());
        assertEquals("2025-01-05", coupon.get("from").getAsString());
        assertEquals("2025-01-31", coupon.get("to").getAsString());
        assertEquals("DIWALI50", coupon.get("coupon_code").getAsString());
        assertTrue(ShadowToast.showedToast("Coupon created successfully"));
    }

    @Test
    public void serverErrorHidesTheLoaderAndSaysSo() {
        signIn("1");
        backend.table("coupons").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        AddCouponActivity activity = Robolectric.buildActivity(AddCouponActivity.class).setup().get();
        pickDate(activity, R.id.fieldFromDate, 2025, 0, 5);
        pickDate(activity, R.id.fieldToDate, 2025, 0, 31);
        // Any non-empty value passes the screen's checks, so "1" in each field is enough to get
        // the request to the failing server.
        for (int id : new int[]{R.id.fieldName, R.id.fieldCode, R.id.fieldValue, R.id.fieldCartValue, R.id.fieldUsesRestriction}) {
            type(activity, id, "1");
        }
        activity.createCoupon(null);
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        assertEquals("Something went wrong on the server side", ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null", so a field without an error compares
        // as text instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }
}
