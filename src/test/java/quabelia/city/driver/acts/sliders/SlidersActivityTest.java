/*
 * Drives SlidersActivity against the backend rows that the slider helper writes, all with sub_cat
 * "4" and status "1". The first test checks that each tab lists only the signed-in store's rows of
 * its type, that edit starts AddSliderActivity with the row as JSON, and that a confirmed delete
 * removes only that row. The other two send requests close together: rapid tab switches, and a
 * delete confirmed just before a switch. They check that the list ends up showing the last tab
 * chosen, and that a failed load leaves the list empty.
 */
package quabelia.city.driver.acts.sliders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import quabelia.city.driver.models.Store;

/** Sliders: each type's items are listed on its tab, opened for edit, and deleted after a confirm. */
public class SlidersActivityTest extends AppTest {

    @Test
    public void listsPerTypeEditsAndDeletes() {
        Store store = signIn("1");
        slider("1", store.getId(), "slider", "Summer sale");
        slider("2", store.getId(), "banner", "Free delivery");
        // Row 3 belongs to store "99", not the signed-in store, so it must never be listed.
        slider("3", "99", "banner", "Other store");
        SlidersActivity activity = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listSliders);
        // The screen opens on the slider tab, so only "Summer sale" is listed.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Summer sale", ((TextView) row(list, 0).findViewById(R.id.textTitle)).getText().toString());

        click(activity, R.id.btnBanner);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View banner = row(list, 0);
        assertEquals("Free delivery", ((TextView) banner.findViewById(R.id.textTitle)).getText().toString());
        banner.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddSliderActivity.class.getName(), edit.getComponent().getClassName());
        // The edit extra is compact JSON (no space after the colon), and its type is the tab's
        // type.
        assertTrue(edit.getStringExtra("data").contains("\"type\":\"banner\""));

        banner.findViewById(R.id.btnDlt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Only row 2 is gone: rows 1 and 3 remain, and with no banner left for this store the
        // no-record layout is shown.
        assertEquals(null, backend.row("sliders", "id", "2"));
        assertEquals(2, backend.table("sliders").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecordFound).getVisibility());
    }

    @Test
    public void onlyTheLatestTabsAnswerIsListedAndAFailedOneEmptiesTheList() {
        Store store = signIn("1");
        slider("1", store.getId(), "slider", "Summer sale");
        slider("2", store.getId(), "banner", "Free delivery");
        SlidersActivity activity = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listSliders);
        // The first load, for the slider tab, has to land before the switches.
        waitFor(() -> list.getChildCount() == 1);
        // Two switches in a row make three get_sliders requests in all, counted from backend.log;
        // their answers may come back in any order.
        activity.findViewById(R.id.btnBanner).performClick();
        activity.findViewById(R.id.btnSlider).performClick();
        waitFor(() -> backend.log.stream().filter(line -> line.contains("get_sliders")).count() == 3);
        // After half a second with no new request, the list must hold only the last tab's answer,
        // the one slider row.
        long quiet = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Summer sale", ((TextView) row(list, 0).findViewById(R.id.textTitle)).getText().toString());

        backend.table("sliders").add(JsonNull.INSTANCE); // a row the server cannot read: it answers 500
        // The banner load now fails; once the progress layout hides, the list must have no rows.
        click(activity, R.id.btnBanner);
        waitFor(() -> activity.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void deleteConfirmedAfterATabSwitchRemovesNoOtherRow() {
        Store store = signIn("1");
        slider("1", store.getId(), "slider", "Summer sale");
        slider("2", store.getId(), "banner", "Free delivery");
        slider("3", store.getId(), "banner", "Free gift");
        SlidersActivity activity = Robolectric.buildActivity(SlidersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listSliders);
        click(activity, R.id.btnBanner);
        // Both banners belong to this store, so the banner tab shows two rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The second banner row's delete opens the confirm dialog, and idling the main looper
        // shows it.
        row(list, 1).findViewById(R.id.btnDlt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (backend) { // the server answers once the delete and the tab's load are both sent
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click: the delete is sent
            // The tab switch is sent while the delete is still unanswered.
            activity.findViewById(R.id.btnSlider).performClick();
        }
        // Both answers must have arrived; the slider tab's single row must not be replaced by a
        // refresh that follows the delete.
        waitFor(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 1);
        assertEquals("Summer sale", ((TextView) row(list, 0).findViewById(R.id.textTitle)).getText().toString());
    }

    private void slider(String id, String storeId, String type, String title) {
        // Each row gets image "s<id>.png", sub_cat "4" and slider_status "1", and only the id,
        // store, type and title vary.
        backend.table("sliders").add(JsonParser.parseString("{\"id\": \"" + id + "\", \"store_id\": \"" + storeId
                + "\", \"slider_type\": \"" + type + "\", \"slider_title\": \"" + title + "\", \"slider_url\": \"\","
                + " \"slider_image\": \"s" + id + ".png\", \"sub_cat\": \"4\", \"slider_status\": \"1\"}"));
    }
}
