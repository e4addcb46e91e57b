/*
 * Covers the order list. Orders are listed by status, with their actions confirmed through
 * dialogs. Further tests cover delivery boy assignment, two accepts in a row, an order cancelled
 * meanwhile, completed orders by day and the order push. Each test opens the list through open(),
 * which waits for a given row count. Actions are tapped and confirmed with act(), and each change
 * is checked in the stub backend's orders table and in the row texts. The push test builds the
 * list from the intent stored in the posted notification.
 */
package quabelia.city.driver.acts.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.services.MyFirebaseMessagingService;

/** A store's orders by day and status, their status changes, the delivery boy, order pushes. */
public class AppointmentsActivityTest extends AppTest {

    @Test
    public void acceptedOrderIsListedUnderAccepted() {
        signIn("1");
        // With no status passed, all five of today's orders are listed, and order "4" sits at
        // position 3.
        RecyclerView list = open(null, 5);
        assertEquals("Pending", text(list, 3, R.id.textStatus));
        act(list, 3, R.id.btnAccept);
        // Status "1" is what the backend stores for an accepted order.
        waitFor(() -> backend.row("orders", "sale_id", "4").get("status").getAsString().equals("1"));
        // The confirmation text is searched in the newest dialog's window, because it is shown in
        // a dialog and not in the list.
        waitFor(() -> viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Order accepted") != null);
        assertEquals("Accepted", text(list, 3, R.id.textStatus));

        // A separate instance opened with status "1" lists three rows. The newly accepted order is
        // the third.
        RecyclerView accepted = open("1", 3);
        assertEquals("4", text(accepted, 2, R.id.textOrderId));
    }

    @Test
    public void readyOrderTakesADeliveryBoyThenIsDelivered() {
        signIn("1");
        RecyclerView list = open(null, 5);
        AppointmentsActivity activity = (AppointmentsActivity) list.getContext();
        // The order at position 1 is sale "2", which is ready for a delivery boy.
        row(list, 1).findViewById(R.id.btnSelectDeliveryBoy).performClick();
        RecyclerView boys = activity.findViewById(R.id.listDeliveryBoys);
        // The delivery boy list loads on demand and holds two entries.
        waitFor(() -> boys.getAdapter() != null && boys.getAdapter().getItemCount() == 2);
        // Picking a boy only fills the row's selection text. Nothing is sent until the assign
        // action is confirmed.
        row(boys, 0).performClick();
        assertEquals("Ravi Kumar", text(list, 1, R.id.textSelectDeliveryBoy));

        act(list, 1, R.id.btnAssignOrder);
        // assign_to stores the boy's name as text, and the row then shows it after "Assigned to".
        waitFor(() -> backend.row("orders", "sale_id", "2").get("assign_to").getAsString().equals("Ravi Kumar"));
        waitFor(() -> "Assigned to Ravi Kumar".equals(text(list, 1, R.id.textDeliveryBoyName)));
        act(list, 1, R.id.btnDeliver);
        // Status "4" is the delivered state, shown as "Delivered".
        waitFor(() -> backend.row("orders", "sale_id", "2").get("status").getAsString().equals("4"));
        waitFor(() -> "Delivered".equals(text(list, 1, R.id.textStatus)));
    }

    @Test
    public void twoOrdersAcceptedInTurnAreBothShownAccepted() {
        signIn("1");
        RecyclerView list = open(null, 5);
        AppointmentsActivity activity = (AppointmentsActivity) list.getContext();
        synchronized (backend) { // the server answers once both are sent
            // Both accepts are sent while the backend's monitor is held.
            act(list, 3, R.id.btnAccept);
            row(list, 4);
            activity.onBackPressed();
            act(list, 4, R.id.btnAccept);
            row(list, 4);
        }
        waitFor(() -> backend.row("orders", "sale_id", "4").get("status").getAsString().equals("1"));
        // Each row must show Accepted, so handling the second answer must not undo the first row's
        // change.
        waitFor(() -> "Accepted".equals(text(list, 3, R.id.textStatus)) && "Accepted".equals(text(list, 4, R.id.textStatus)));
    }

    @Test
    public void acceptingAnOrderCancelledMeanwhileIsRefused() {
        signIn("1");
        RecyclerView list = open(null, 5);
        // The order is cancelled on the server (status "3") after the list has loaded, so the list
        // still offers Accept.
        backend.row("orders", "sale_id", "4").addProperty("status", "3");
        act(list, 3, R.id.btnAccept);
        View root = ((AppointmentsActivity) list.getContext()).getWindow().getDecorView();
        // The refusal shows as a generic error text in the activity's window.
        waitFor(() -> viewWithText(root, "Something went wrong") != null);
        // The cancelled status is kept and not overwritten by the accept.
        assertEquals("3", backend.row("orders", "sale_id", "4").get("status").getAsString());
    }

    @Test
    public void completedOrdersAreShownByDay() {
        // Signs in as store "2", a different store from the other tests.
        signIn("2");
        // Status "4" has no orders for today, so open waits for zero rows.
        RecyclerView list = open("4", 0);
        AppointmentsActivity activity = (AppointmentsActivity) list.getContext();
        // The date controls are shown for this status.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChangeDate).getVisibility());
        waitFor(() -> activity.findViewById(R.id.layoutNoOrders).getVisibility() == View.VISIBLE);

        click(activity, R.id.textSelectedDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 4 is the month shown in the label
        // checked below.
        picker.updateDate(2024, 4, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked day has one completed order.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("May 02, 2024", ((TextView) activity.findViewById(R.id.textSelectedDate)).getText().toString());
        assertEquals("Completed", text(list, 0, R.id.textStatus));

        // The next-date button moves the selection forward by one day, to a day with no orders.
        click(activity, R.id.btnNextDate);
        waitFor(() -> activity.findViewById(R.id.layoutNoOrders).getVisibility() == View.VISIBLE);
        assertEquals("May 03, 2024", ((TextView) activity.findViewById(R.id.textSelectedDate)).getText().toString());
    }

    @Test
    public void orderNotificationOpensTheOrders() {
        signIn("1");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The push carries an order_id along with its title and message.
        service.onMessageReceived(new RemoteMessage.Builder().addData("title", "New order")
                .addData("message", "Rahul Sen ordered 2 items").addData("order_id", "4").build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent wraps the intent that would open the orders.
        // Robolectric exposes it as the saved intent.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // Opened from that intent, the list shows all five of today's orders, as the unfiltered
        // list does.
        RecyclerView list = Robolectric.buildActivity(AppointmentsActivity.class, open).setup().get().findViewById(R.id.listOrders);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    /** The orders of today for a status (null: none sent), once that many rows are listed. */
    private RecyclerView open(String status, int rows) {
        // key_title is sent on every open, and key_status only when a status is given.
        Intent intent = new Intent().putExtra("key_title", "Orders");
        if (status != null) {
            intent.putExtra("key_status", status);
        }
        RecyclerView list = Robolectric.buildActivity(AppointmentsActivity.class, intent).setup().get().findViewById(R.id.listOrders);
        // Waiting for the exact row count also covers a count of 0, which cannot be told apart
        // from a list that has not loaded yet.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Reads the text of the view with the given id in the row at the given position.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a row's action and confirms it. */
    private static void act(RecyclerView list, int position, int id) {
        // The tap must show an AlertDialog. getLatestDialog then returns that dialog so its
        // positive button can be pressed.
        row(list, position).findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
