/*
 * Checks the signed-in store's deals list. A row's title combines product name, deal price and a
 * 12-hour end time, the edit button opens the deal screen with the deal's JSON, addNew starts at
 * the category picker, and a confirmed delete empties the backend table and shows the no-record
 * layout. The second case makes the reload that follows an update result fail and expects no rows.
 * The deal helper seeds one deal ending at "21:30", which the title shows as "9:30 PM".
 */
package quabelia.city.driver.acts.deal;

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
import quabelia.city.driver.acts.categorie.CategoriesActivity2;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Const;

/** Deals: the store's deals are listed, opened for edit, and deleted after a confirm; a new one starts with a category. */
public class DealsActivityTest extends AppTest {

    @Test
    public void listsEditsAndDeletesAfterConfirm() {
        deal(signIn("1"));
        DealsActivity activity = Robolectric.buildActivity(DealsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listDeals);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        String title = ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
        // The title is checked for its parts rather than matched whole, and it is passed as the
        // failure message so a mismatch prints the actual text.
        assertTrue(title, title.contains("Basmati Rice") && title.contains("99") && title.contains("9:30 PM"));

        row.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDealActivity.class.getName(), edit.getComponent().getClassName());
        // The edit extra is the app model's JSON, keyed "id", not the backend's "deal_id".
        assertTrue(edit.getStringExtra("data").contains("\"id\":\"1\""));
        activity.addNew(null);
        // A new deal begins with picking a category, not with the deal screen itself.
        assertEquals(CategoriesActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.btnDlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is asynchronous; the toast marks its end before the table and the empty-state
        // layout are checked.
        waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.table("deals").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecordFound).getVisibility());
    }

    @Test
    public void failedReloadEmptiesTheList() {
        deal(signIn("1"));
        DealsActivity activity = Robolectric.buildActivity(DealsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listDeals);
        // The wait is on a laid-out row, the same measure the final assertion uses.
        waitFor(() -> list.getChildCount() == 1);
        backend.table("deals").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        // A RESULT_OK for RC_UPDATE makes the screen reload, and the reload now meets the failing
        // row.
        activity.onActivityResult(Const.RC_UPDATE, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        assertEquals(0, list.getChildCount());
    }

    private void deal(Store store) {
        backend.table("deals").add(JsonParser.parseString("{\"deal_id\": \"1\", \"store_id\": \"" + store.getId()
                + "\", \"prod_id\": \"1\", \"prod_name\": \"Basmati Rice\", \"deal_price\": \"99\", \"start_date\": \"05/01/2025\","
                + " \"start_time\": \"9:0\", \"end_date\": \"31/01/2025\", \"end_time\": \"21:30\"}"));
    }
}
