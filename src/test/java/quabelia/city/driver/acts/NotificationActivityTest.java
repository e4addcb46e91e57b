/*
 * Opens the notifications screen, checks that three notifications are listed, reads the second
 * row's title and formatted date, and taps that row to open a dialog with the full text.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;

/** The partner's notifications (its own and those for every partner) and their details. */
public class NotificationActivityTest extends AppTest {

    @Test
    public void notificationsListAndOpenInDetail() {
        signIn("1");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listNotifications);
        // The list's adapter is set only after the notifications load.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());

        // Laying the list out creates the view holders that findViewHolderForAdapterPosition
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("KYC reminder", ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
        // The row date is shown as abbreviated month, day and year.
        assertEquals("May 02, 2024", ((TextView) row.findViewById(R.id.textShowcaseDate)).getText().toString());
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please upload your documents to get verified.", ((TextView) dialog.findViewById(R.id.text_body)).getText().toString());
    }
}
