/*
 * Covers the deal screen in both modes. Started with a "product" extra, it prefills name and price
 * and creates a new deal once start date, end date, start time, end time and deal price are
 * checked in that order. Started with a "data" extra, it edits an existing deal in place. Each
 * step calls addOrEditDeal(null) and reads the toast or field error that the step produces.
 */
package quabelia.city.driver.acts.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Add or edit deal: dates, times, product and price are checked in order; the deal is stored or changed. */
public class AddDealActivityTest extends AppTest {

    @Test
    public void pickedProductBecomesADealOnceAllIsSet() {
        Store store = signIn("1");
        // The product JSON is the backend's own row for product 1, so the screen receives the same
        // fields the server would return.
        AddDealActivity activity = Robolectric.buildActivity(AddDealActivity.class, new Intent()
                .putExtra("product", backend.row("products", "product_id", "1").toString())).setup().get();
        assertEquals("Basmati Rice", ((TextView) activity.findViewById(R.id.fieldName)).getText().toString());
        assertEquals("110", ((TextView) activity.findViewById(R.id.fieldPrice)).getText().toString());
        activity.addOrEditDeal(null);
        assertEquals("Please select 'Start Date'", ShadowToast.getTextOfLatestToast());
        // As with coupons, the end date cannot be picked before a start date exists.
        click(activity, R.id.fieldEndDate);
        assertEquals("Please select 'from date' first", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.fieldStartDate, 2025, 0, 5);
        activity.addOrEditDeal(null);
        assertEquals("Please select 'End Date'", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.fieldEndDate, 2025, 0, 31);
        activity.addOrEditDeal(null);
        assertEquals("Please select 'Start Time'", ShadowToast.getTextOfLatestToast());
        pickTime(activity, R.id.fieldStartTime, 9, 0);
        activity.addOrEditDeal(null);
        assertEquals("Please select 'End Time'", ShadowToast.getTextOfLatestToast());
        // 21:05 is shown in 12-hour form as "9:05 PM".
        pickTime(activity, R.id.fieldEndTime, 21, 5);
        assertEquals("9:05 PM", ((TextView) activity.findViewById(R.id.fieldEndTime)).getText().toString());
        activity.addOrEditDeal(null);
        assertEquals("Deal price required", String.valueOf(((TextView) activity.findViewById(R.id.fieldDealPrice)).getError()));
        type(activity, R.id.fieldDealPrice, "99");

        activity.addOrEditDeal(null);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject deal = backend.row("deals", "store_id", store.getId());
        // prod_id links the stored deal to product 1 from the extra.
        assertEquals("1", deal.get("prod_id").getAsString());
        assertEquals("99", deal.get("deal_price").getAsString());
        // As the screen sends them: the shown date, and the time unpadded.
        assertEquals("05/01/2025", deal.get("start_date").getAsString());
        assertEquals("21:5", deal.get("end_time").getAsString());
    }

    @Test
    public void editChangesTheDealPrice() {
        Store store = signIn("1");
        JsonObject deal = JsonParser.parseString("{\"deal_id\": \"1\", \"store_id\": \"" + store.getId()
                + "\", \"prod_id\": \"1\", \"prod_name\": \"Basmati Rice\", \"deal_price\": \"99\", \"start_date\": \"05/01/2025\","
                + " \"start_time\": \"9:0\", \"end_date\": \"31/01/2025\", \"end_time\": \"21:30\"}").getAsJsonObject();
        backend.table("deals").add(deal);
        // The data extra uses the app model's camelCase names (id, productId, dealPrice), while
        // the backend row uses snake_case.
        String data = "{\"id\": \"1\", \"productId\": \"1\", \"dealPrice\": \"99\", \"title\": \"Basmati Rice\","
                + " \"startDate\": \"05/01/2025\", \"startTime\": \"9:0\", \"endDate\": \"31/01/2025\", \"endTime\": \"21:30\"}";
        AddDealActivity activity = Robolectric.buildActivity(AddDealActivity.class, new Intent().putExtra("data", data)).setup().get();
        // In edit mode the product price field is hidden; only the deal price is editable.
        assertEquals(View.GONE, activity.findViewById(R.id.tilPrice).getVisibility());
        type(activity, R.id.fieldDealPrice, "89");
        activity.addOrEditDeal(null);
        waitFor(activity::isFinishing);
        assertEquals("89", deal.get("deal_price").getAsString());
        // The table still holds one row, so the edit changed the existing deal instead of adding
        // another.
        assertEquals(1, backend.table("deals").size());
    }

    /**
     * Opens the time dialog by clicking the field, sets the time and confirms. It then idles the
     * main looper so queued main-thread work has run before the next assertion reads the field.
     */
    private static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
