/*
 * Lists the signed-in store's coupons from the backend and ignores one seeded under another store
 * id. It checks a row's code and formatted validity, its share and edit buttons, and that a
 * confirmed delete removes the row from both the adapter and the backend. The second case makes
 * the reload that follows an update result fail, and expects the list to be emptied. The coupon
 * helper seeds rows in the backend's own field names, all valid from 2025-01-05 to 2025-01-31.
 */
package quabelia.city.driver.acts.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.PromotionActivity;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Const;

/** Coupons: the store's coupons are listed, shared, edited and deleted after a confirm. */
public class CouponsActivityTest extends AppTest {

    @Test
    public void listsSharesAndDeletesAfterConfirm() {
        Store store = signIn("1");
        coupon("1", store.getId(), "DIWALI50");
        coupon("2", store.getId(), "HOLI20");
        // This coupon belongs to store "99", so a count of exactly 2 below proves the list filters
        // by store.
        coupon("3", "99", "OTHER");
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listCoupons);
        // The wait is on the item count rather than a non-null adapter, so it also covers the
        // filtering.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("DIWALI50", ((TextView) first.findViewById(R.id.textCode)).getText().toString());
        // The stored dates 2025-01-05 and 2025-01-31 are reformatted as "Jan 05, 2025 to Jan 31,
        // 2025".
        assertEquals("Jan 05, 2025 to Jan 31, 2025", ((TextView) first.findViewById(R.id.textValidity)).getText().toString());

        first.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), share.getComponent().getClassName());
        // Sharing hands PromotionActivity a type of "coupon" and the coupon's JSON in the "data"
        // extra.
        assertEquals("coupon", share.getStringExtra("type"));
        assertTrue(share.getStringExtra("data").contains("DIWALI50"));
        first.findViewById(R.id.btnEdit).performClick();
        assertEquals(EditCouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second row is HOLI20 in seed order, the code asserted gone from the backend below.
        row(list, 1).findViewById(R.id.btnDlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs asynchronously; the success toast marks its end, so the adapter and
        // backend are checked only afterwards.
        waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, backend.rows("coupons", "store_id", store.getId()).size());
        assertEquals(null, backend.row("coupons", "coupon_code", "HOLI20"));
    }

    @Test
    public void failedReloadEmptiesTheList() {
        Store store = signIn("1");
        coupon("1", store.getId(), "DIWALI50");
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listCoupons);
        // The wait is on laid-out child views, the same measure the final assertion uses.
        waitFor(() -> list.getChildCount() == 1);
        backend.table("coupons").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        // A RESULT_OK for RC_UPDATE makes the screen reload its coupons, and this reload now meets
        // the failing row.
        activity.onActivityResult(Const.RC_UPDATE, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        assertEquals(0, list.getChildCount());
    }

    private void coupon(String id, String storeId, String code) {
        // Rows use the backend's field names (coupon_id, coupon_title, cart_value, restriction),
        // not the app model's.
        backend.table("coupons").add(JsonParser.parseString("{\"coupon_id\": \"" + id + "\", \"store_id\": \"" + storeId
                + "\", \"coupon_title\": \"Festive\", \"coupon_code\": \"" + code + "\", \"value\": \"50\", \"cart_value\": \"500\","
                + " \"restriction\": \"1\", \"from\": \"2025-01-05\", \"to\": \"2025-01-31\"}"));
    }
}
