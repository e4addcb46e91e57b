/*
 * Opens the service categories screen, switches on one category for the signed-in account and
 * saves it. It then checks the stored my_services row, and that a freshly opened screen shows the
 * switch on. The open helper waits for the list, which loads asynchronously, and rowView lays the
 * list out before it reads a row.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** My services: the service categories with the account's chosen ones, and choosing one. */
public class MyServicesActivityTest extends AppTest {

    private RecyclerView open() {
        MyServicesActivity activity = Robolectric.buildActivity(MyServicesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_my_category);
        // The adapter is set only once the categories arrive, so it stays null until then.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View rowView(RecyclerView list, int position, int id) {
        // Without a measure and layout pass the list has no view holders and
        // findViewHolderForAdapterPosition returns null, and the 5000-pixel height leaves room for
        // every row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aChosenServiceIsStoredForTheAccount() {
        Store store = signIn("2");
        RecyclerView list = open();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Electrical repairs", ((TextView) rowView(list, 1, R.id.textCatTitle)).getText().toString());
        assertFalse(((SwitchMaterial) rowView(list, 1, R.id.switchAcceptCat)).isChecked());

        rowView(list, 1, R.id.switchAcceptCat).performClick();
        // The list's context is the activity, so the Update button is found through it.
        click((MyServicesActivity) list.getContext(), R.id.btnUpdate);
        waitFor(() -> "Data updated successfully.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The category at position 1 has id "2", and that id is what lands in my_services for this
        // store.
        assertEquals("2", backend.row("my_services", "store_id", store.getId()).get("cat_id").getAsString());

        // A new screen reads the choice back from the backend rather than from the first screen's
        // state.
        RecyclerView again = open();
        assertTrue(((SwitchMaterial) rowView(again, 1, R.id.switchAcceptCat)).isChecked());
    }
}
