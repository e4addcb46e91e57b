/*
 * Drives the sales report screen through its date pickers and search button against the test
 * backend. It checks the listed sales, the total, and the messages shown when dates are missing or
 * out of order. The pick helper opens a field's date dialog, confirms a date and drains the main
 * looper, and each test picks the from date before the to date.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;

/** The store's sales of a date range, and the checks of the dates. */
public class MySalesActivityTest extends AppTest {

    @Test
    public void salesOfTheDaysPickedWithTheirTotal() {
        signIn("1");
        MySalesActivity activity = Robolectric.setupActivity(MySalesActivity.class);
        // DatePickerDialog counts months from zero, so 2024, 4, 1 is 1 May 2024, which the field
        // shows as day/month/year, "01/05/2024".
        pick(activity, R.id.fieldFromDate, 2024, 4, 1);
        pick(activity, R.id.fieldToDate, 2024, 4, 3);
        assertEquals("01/05/2024", ((TextView) activity.findViewById(R.id.fieldFromDate)).getText().toString());
        click(activity, R.id.btnSearch);

        RecyclerView list = activity.findViewById(R.id.listSales);
        // The search is answered asynchronously, so the test waits for the single sale of 1 to 3
        // May before it reads the total.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Total sales: ₹465", ((TextView) activity.findViewById(R.id.textTotalSales)).getText().toString());
        View sale = row(list, 0);
        assertEquals("1", ((TextView) sale.findViewById(R.id.textOrderId)).getText().toString());
        // Rows on this screen hide their action buttons.
        assertEquals(View.GONE, sale.findViewById(R.id.layoutActionsHolder).getVisibility());
    }

    @Test
    public void datesAreCheckedInOrder() throws Exception {
        signIn("1");
        MySalesActivity activity = Robolectric.setupActivity(MySalesActivity.class);
        // With no dates picked, both search and the to-date field refuse with a toast, and the to
        // date needs a from date first.
        click(activity, R.id.btnSearch);
        assertEquals("Please select dates", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.fieldToDate);
        assertEquals("Please select 'from date' first", ShadowToast.getTextOfLatestToast());

        pick(activity, R.id.fieldFromDate, 2024, 5, 10);
        click(activity, R.id.btnSearch);
        assertEquals("Please select 'to date'", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.fieldToDate);
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 10 June as the from date (month 5) sets the to-date dialog's minimum to midnight
        // of that day in the default time zone, so no earlier to date can be chosen.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-10").getTime(), to.getDatePicker().getMinDate());
        to.updateDate(2024, 5, 20);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(activity, R.id.btnSearch);
        // No sale falls between 10 and 20 June, so the empty message shows and the total is
        // hidden.
        waitFor(() -> activity.findViewById(R.id.textNoSales).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.textTotalSales).getVisibility());
    }

    private static void pick(MySalesActivity activity, int field, int year, int month, int day) {
        click(activity, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper so the chosen date reaches the field before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
