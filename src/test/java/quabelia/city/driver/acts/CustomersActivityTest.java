/*
 * Runs the customers screen against the stub's seed. A shop partner sees three customers, and a
 * search narrows them to one whose details open on tap. A driver partner gets the empty-state
 * view.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;

/** The customers who ordered from the store, the search and a customer's details. */
public class CustomersActivityTest extends AppTest {

    @Test
    public void searchNarrowsTheCustomersAndATapShowsTheDetails() {
        signIn("1");
        CustomersActivity activity = Robolectric.setupActivity(CustomersActivity.class);
        RecyclerView list = activity.findViewById(R.id.listCustomers);
        // A newly signed-up shop starts with three customers in the seed. The count is checked
        // only after the stub's answer is handled.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("imr", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // row lays the list out first, so that a view holder exists for position 0.
        row(list, 0).performClick();

        // The most recently shown dialog is the one the row click opened.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("CUS1003", ((TextView) details.findViewById(R.id.textUserIdDialog)).getText().toString());
        assertEquals("Not Active", ((TextView) details.findViewById(R.id.textStatusDialog)).getText().toString());
        assertEquals("imran.khan@example.com", ((TextView) details.findViewById(R.id.textEmailDialog)).getText().toString());
    }

    @Test
    public void aStoreWithoutOrdersHasNoCustomers() {
        // Service type "3" gives a partner the seed holds no orders for.
        signIn("3");
        CustomersActivity activity = Robolectric.setupActivity(CustomersActivity.class);
        waitFor(() -> activity.findViewById(R.id.textNoCustomers).getVisibility() == View.VISIBLE);
    }
}
