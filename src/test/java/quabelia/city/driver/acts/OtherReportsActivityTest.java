package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/**
 * The report list is asked for as the code asks (the categories endpoint, which answers no
 * report ids), so no report can be chosen and View asks for one.
 */
public class OtherReportsActivityTest extends AppTest {

    @Test
    public void reportListIsAskedForAndViewNeedsAReport() {
        Store store = signIn("1");
        OtherReportsActivity activity = Robolectric.setupActivity(OtherReportsActivity.class);
        waitFor(() -> backend.log.stream().anyMatch(call -> call.startsWith("POST androidapp/index.php/api/get_categories ")
                && call.contains("parent=") && call.contains("store_id=" + store.getId())));

        click(activity, R.id.btnView);
        assertEquals("Please select report", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedReportListHidesTheProgress() {
        signIn("1");
        backend.table("categories").add(JsonNull.INSTANCE); // the server fails
        OtherReportsActivity activity = Robolectric.setupActivity(OtherReportsActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
    }
}
