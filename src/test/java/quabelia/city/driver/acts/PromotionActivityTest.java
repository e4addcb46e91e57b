/*
 * Opens the promotion screen with a coupon passed as JSON, then drives its share,
 * share-with-contact and share-with-customer handlers in turn. The title is checked before any
 * option is offered. The contact path starts a chooser around a plain-text send. The customer path
 * stores a promotion request for the store and moves on to its history.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Promotion: a shared coupon is checked, sent to contacts, then requested as a promotion, shown in its history. */
public class PromotionActivityTest extends AppTest {

    @Test
    public void sharesACouponAndRequestsAPromotion() {
        Store store = signIn("1");
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, new Intent().putExtra("type", "coupon")
                .putExtra("data", "{\"coupon_code\": \"DIWALI50\", \"value\": \"50\"}")).setup().get();
        TextView title = activity.findViewById(R.id.fieldTitle);
        // The title is prefilled from the coupon's value, so 50 gives "₹50 off on your next
        // shopping".
        assertEquals("\u20b950 off on your next shopping", title.getText().toString());
        title.setText("");
        // The handlers are called directly, each with a null argument.
        activity.share(null);
        assertEquals("Title required", String.valueOf(title.getError()));
        title.setText("Festive offer");
        activity.share(null);
        // The share options appear only once the title passes the check.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutOption).getVisibility());

        activity.shareWithContact(null);
        // The started intent carries the send intent in its EXTRA_INTENT extra, so the send is
        // read from there.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Use Code:DIWALI50")
                && send.getStringExtra(Intent.EXTRA_TEXT).contains("Store Code:" + store.getStoreCode()));

        activity.shareWithCustomer(null);
        // The request goes to the backend first, so the history screen starts only after the
        // reply.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("coupon", history.getStringExtra("type"));
        // The title is cleared once the request is sent.
        assertEquals("", title.getText().toString());
        JsonObject request = backend.row("promotions", "store_id", store.getId());
        assertEquals("for customer", request.get("request_for").getAsString());
        assertEquals("coupon", request.get("type").getAsString());
        assertEquals("Festive offer", request.get("title").getAsString());
    }
}
