/*
 * Shows one store's orders for one day, filtered by an optional status passed in the launching
 * intent, and lets the user change an order's status or assign a delivery boy to it.
 * changeCurrentDate is the single entry point for a day change: it shows the date and calls
 * getOrders, which POSTs the date, store id and status and rebuilds the shared orders list. Taps
 * on order rows arrive through the adapter listener. They are recorded in the order and
 * listItemPosition fields, then sent to updateOrderStatus or to getDeliveryBoys, whose overlay
 * list writes its choice back into the recorded order. The show* helpers keep paired views
 * exclusive: the progress view against the empty view, and the overlay spinner against the
 * delivery boy list.
 */
package quabelia.city.driver.acts.service;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.order.DeliveryBoyAdapter;
import quabelia.city.driver.adapters.order.OrderAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.DeliveryBoy;
import quabelia.city.driver.models.Order;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsActivity extends AppCompatActivity {

    private static final String TAG = AppointmentsActivity.class.getSimpleName();
    /**
     * The activity itself, used as the Context for preferences, toasts, dialogs and network
     * checks.
     */
    private Context context = this;
    private RelativeLayout layoutParent, layoutTopLayer;
    private RecyclerView listOrders, listDeliveryBoys;
    /**
     * Rows of the order list, rebuilt by getOrders and edited in place by the delivery boy
     * selection and updateOrderStatus; each change is followed by
     * orderAdapter.notifyDataSetChanged().
     */
    private ArrayList<Order> orders;
    private OrderAdapter orderAdapter;
    /**
     * The order last tapped in the list. The delivery boy selection still reads it after the list
     * is replaced, so a selection always applies to the latest tap.
     */
    private Order order;
    /**
     * dateCount is a day offset from dateForSearch. It is changed by the Next and Previous buttons
     * and reset to 0 when a date is picked.
     */
    private int listItemPosition, dateCount = 0;
    private TextView textSelectedDate;
    /**
     * status stays empty unless the intent carries key_status and is sent as the filter on every
     * order request. dateForSearch is the base date in yyyy-MM-dd form, set only at start and by
     * the date picker.
     */
    private String status = "", dateForSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments);
        init();
    }

    private void init() {

        // Without key_status, layoutChangeDate keeps the visibility its layout gives it. With it,
        // the date controls are shown only for the delivered status.
        if (getIntent().hasExtra("key_status")) {
            status = getIntent().getStringExtra("key_status");
            status = status != null ? status : "";

            if (status.equals(Const.STATE_DELIVERED)) {
                findViewById(R.id.layoutChangeDate).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutChangeDate).setVisibility(View.GONE);
            }
        }

        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(getIntent().getStringExtra("key_title"));

        layoutParent = findViewById(R.id.layoutParent);
        layoutTopLayer = findViewById(R.id.layoutTopLayer);
        // The overlay used for status updates and delivery boy selection starts hidden.
        showTopLayer(false);

        listOrders = findViewById(R.id.listOrders);
        listOrders.setLayoutManager(new LinearLayoutManager(context));
        orders = new ArrayList<>();
        orderAdapter = new OrderAdapter(orders);
        listOrders.setAdapter(orderAdapter);

        // The tapped order and its position are kept in fields because the delivery boy selection
        // and updateOrderStatus read them later. The selection therefore acts on the most recently
        // tapped order; updateOrderStatus keeps the order it was sent for.
        orderAdapter.setOrderStatusUpdateListener((tappedOrder, position, state, deliveryBoy) -> {
            this.order = tappedOrder;
            this.listItemPosition = position;

            // Every tap opens the overlay with its spinner. For STATE_SELECT_DELIVERY_BOY, the
            // spinner is replaced by the list once getDeliveryBoys gets an answer.
            showTopLayer(true);

            // The four plain states are sent unchanged with empty delivery boy name and id.
            switch (state) {
                case Const.STATE_ACCEPTED:
                    updateOrderStatus(tappedOrder.getSale_id(), Const.STATE_ACCEPTED, "", "");
                    break;
                case Const.STATE_READY:
                    updateOrderStatus(tappedOrder.getSale_id(), Const.STATE_READY, "", "");
                    break;
                case Const.STATE_REJECTED:
                    updateOrderStatus(tappedOrder.getSale_id(), Const.STATE_REJECTED, "", "");
                    break;
                case Const.STATE_DELIVERED:
                    updateOrderStatus(tappedOrder.getSale_id(), Const.STATE_DELIVERED, "", "");
                    break;
                case Const.STATE_SELECT_DELIVERY_BOY: //assign delivery boy
                    getDeliveryBoys(position);
                    break;
                case Const.STATE_ASSIGN_DELIVERY_BOY: //delivery boy selected
                    // Assigning a delivery boy is sent to the server as STATE_READY, carrying the
                    // chosen boy's name and id.
                    updateOrderStatus(tappedOrder.getSale_id(), Const.STATE_READY, deliveryBoy.getName(), deliveryBoy.getId());
                    break;
            }

        });

        // No adapter is set here; getDeliveryBoys sets a new one for each list it loads.
        listDeliveryBoys = findViewById(R.id.listDeliveryBoys);
        listDeliveryBoys.setLayoutManager(new LinearLayoutManager(context));

        textSelectedDate = findViewById(R.id.textSelectedDate);
        textSelectedDate.setOnClickListener(v -> pickDate());

        //today date setting
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        // Today, in the default time zone and locale, becomes the first base date.
        // changeCurrentDate then loads its orders.
        dateForSearch = date.format(calendar.getTime());
        changeCurrentDate(dateForSearch);

        ImageView btnNextDate = findViewById(R.id.btnNextDate);
        btnNextDate.setOnClickListener(v -> {

            // The offset accumulates instead of dateForSearch moving. After two Next taps and one
            // Previous tap, dateCount is 1, and the request is for one day after the base date.
            dateCount++;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            try {
                // dateForSearch is parsed on every tap, so every shift is measured from the same
                // base and not from the day currently shown.
                c.setTime(Objects.requireNonNull(dateFormat.parse(dateForSearch)));
            } catch (ParseException e) {
                Log.e(TAG, "onCreate: "+ e.getMessage());
            }
            // Calendar.add handles month and year rollover, so one day after the last day of a
            // month is the first day of the next.
            c.add(Calendar.DATE, dateCount);  // number of days to add
            changeCurrentDate(dateFormat.format(c.getTime()));
        });

        ImageView btnPreviousDate = findViewById(R.id.btnPreviousDate);
        btnPreviousDate.setOnClickListener(v -> {

            // The same computation as Next, with the offset lowered by one. Going below the base
            // date gives a negative offset.
            dateCount--;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(Objects.requireNonNull(dateFormat.parse(dateForSearch)));
            } catch (ParseException e) {
                Log.e(TAG, "onCreate: "+ e.getMessage());
                Alerts.toastLong(context, e.getMessage());
            }
            c.add(Calendar.DATE, dateCount);  // number of days to add
            changeCurrentDate(dateFormat.format(c.getTime()));
        });

    }

    private void pickDate() {

        // The picker always opens on today's date, not on the day currently shown.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {

                    String month, day;

                    // DatePickerDialog gives a zero-based month, so 1 is added. Month and day are
                    // zero-padded to match the yyyy-MM-dd pattern that changeCurrentDate parses.
                    // For example, monthOfYear 2 and dayOfMonth 5 become "03" and "05".
                    if ((monthOfYear + 1) < 10)
                        month = "0" + (monthOfYear + 1);
                    else
                        month = "" + (monthOfYear + 1);

                    if (dayOfMonth < 10)
                        day = "0" + dayOfMonth;
                    else
                        day = "" + dayOfMonth;

                    // The picked date becomes the new base for Next and Previous.
                    dateForSearch = "" + year + "-" + month + "-" + day;
                    changeCurrentDate(dateForSearch);
                    // The reset follows the load. getOrders uses the string passed to it, so the
                    // request is not affected, and the next Next tap lands one day after the
                    // picked date.
                    dateCount = 0;
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Takes a yyyy-MM-dd string, shows it as "MMM dd, yyyy" in the default locale, and loads that
     * day's orders.
     */
    private void changeCurrentDate(String dateString) {
        try {
            DateFormat prevFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = prevFormat.parse(dateString);
            DateFormat newFormat = new SimpleDateFormat("MMM dd, yyyy");
            textSelectedDate.setText(newFormat.format(Objects.requireNonNull(date)));
        } catch (ParseException e) {
            Log.e(TAG, "changeCurrentDate: "+ e.getMessage());
            Alerts.toast(context, e.getMessage());
        }

        // The load runs even when parsing failed and the label was left unchanged.
        getOrders(dateString);
    }

    /**
     * Replaces the list with the orders the server returns for date, store and status. Without a
     * connection, it shows the no-internet dialog and leaves the list untouched.
     */
    private void getOrders(final String date) {

        if (NetworkUtils.isConnected(context)) {

            // A reload drops any delivery boy choice stored in preferences. A selection made
            // before the reload therefore no longer applies.
            new Prefs(context).setDeliveryBoy(null);
            Log.d(TAG, "getOrders: date = " + date);
            showProgress(true);
            // The list is emptied before the request, so old rows disappear while the new day
            // loads.
            orders.clear();
            orderAdapter.notifyDataSetChanged();

            try {
                // Volley delivers this callback on the main thread, so the list and views can be
                // changed here directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.DAshborad_URL, response -> {
                    showProgress(false);
                    Log.d(TAG, "onResponse: getOrders -> response = " + response);

                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray ordersArr = object.getJSONArray("orders");
                        JSONArray pendingOrdersArr = object.getJSONArray("pendingorders");

                        // Pending orders come first, after a header entry. For example, 2 pending
                        // and 3 other orders give 7 rows: header, 2 pending, header, 3 others.
                        // With no pending orders, the 3 others appear without any header.
                        if (pendingOrdersArr.length() > 0) {

                            //placeholder entry marking the start of the pending orders
                            Order falseOrder = new Order();
                            falseOrder.setFalsePendingOrder(true);
                            orders.add(falseOrder);

                            for (int i = 0; i < pendingOrdersArr.length(); i++) {
                                Order order = new Gson().fromJson(pendingOrdersArr.getJSONObject(i).toString(), Order.class);
                                order.setTempDeliveryBoy("");
                                order.setPending(true);
                                orders.add(order);
                            }
                        }

                        if (ordersArr.length() > 0) {

                            // The second header is added only when both groups are present, to
                            // separate them.
                            if (pendingOrdersArr.length() > 0) {
                                //placeholder entry marking the start of the other orders
                                Order falseOrder = new Order();
                                falseOrder.setFalseOrder(true);
                                orders.add(falseOrder);
                            }

                            for (int i = 0; i < ordersArr.length(); i++) {
                                Order order = new Gson().fromJson(ordersArr.getJSONObject(i).toString(), Order.class);
                                order.setTempDeliveryBoy("");
                                order.setPending(false);
                                orders.add(order);
                            }
                        }
                        // The empty view appears only when both arrays are empty. On a
                        // JSONException, the rows already added stay and the empty view is not
                        // shown.
                        if ((ordersArr.length() + pendingOrdersArr.length()) > 0)
                            showNoOrders(false);
                        else
                            showNoOrders(true);

                        orderAdapter.notifyDataSetChanged();
                        listOrders.refreshDrawableState();
                        // Each load scrolls back to the top of the list.
                        listOrders.smoothScrollToPosition(0);

                    } catch (JSONException e) {
                        Log.e(TAG, "getOrders: "+ e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }


                }, error -> {
                    // On a network or server error, the list stays cleared and only a toast
                    // explains why.
                    showProgress(false);
                    Log.e(TAG, "getOrders: " + error.getMessage());
                    Alerts.toast(context, error.toString());
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> formData = new HashMap<>();
                        formData.put("date", date);
                        formData.put("store_id", Storage.userStoreId(context));
                        formData.put("status", status);
                        Log.d(TAG, "getParams: getOrders -> formData = " + formData);

                        return formData;
                    }
                };

                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                showProgress(false);
                Log.e(TAG, "getOrders: "+ e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        } else
            Alerts.dialogNoInternet(context);
    }

    /**
     * Showing progress hides the empty view. showNoOrders(true) hides progress in turn. Each side
     * passes false to the other, so the calls never loop.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoOrders(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else
            layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Showing the empty view always hides the progress view first.
     */
    private void showNoOrders(boolean show) {
        LinearLayout layoutNoOrders = findViewById(R.id.layoutNoOrders);
        if(show) {
            showProgress(false);
            layoutNoOrders.setVisibility(View.VISIBLE);
        }
        else
            layoutNoOrders.setVisibility(View.GONE);
    }

    /**
     * Loads the store's delivery boys into the overlay list. position is kept in the selection
     * callback and stored on the chosen boy.
     */
    private void getDeliveryBoys(final int position) {

        if (NetworkUtils.isConnected(context)) {

            showTopLayerProgress(true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.DELIVERY_BOY, response -> {
                showTopLayerProgress(false);
                Log.d(TAG, "getDeliveryBoys: response = " + response);

                try {
                    JSONObject respObj = new JSONObject(response);
                    // A false status carries a server message, which is shown as a toast. In that
                    // case, as with an empty list, the overlay stays open without its spinner
                    // until it is closed with back.
                    if (respObj.getBoolean("status")) {
                        JSONArray arr = respObj.getJSONArray("delivery_boy");
                        if (arr.length() > 0) {
                            ArrayList<DeliveryBoy> deliveryBoys = new ArrayList<>();

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jsonObject = arr.getJSONObject(i);
                                DeliveryBoy deliveryBoy = new DeliveryBoy();
                                deliveryBoy.setId(jsonObject.getString("id"));
                                deliveryBoy.setName(jsonObject.getString("user_name"));
                                deliveryBoys.add(deliveryBoy);
                            }

                            // Showing the list hides the overlay spinner.
                            showDeliveryBoyList(true);
                            DeliveryBoyAdapter deliveryBoyAdapter = new DeliveryBoyAdapter(deliveryBoys);
                            listDeliveryBoys.setAdapter(deliveryBoyAdapter);
                            deliveryBoyAdapter.notifyDataSetChanged();

                            // A new adapter and listener are created on every load, so only the
                            // latest list answers taps.
                            deliveryBoyAdapter.setOnDeliveryBoySelectListener(selectedBoy -> {
                                showDeliveryBoyList(false);
                                showTopLayer(false);

                                // The chosen boy is stored in preferences together with the row
                                // position, and getOrders clears it on the next reload.
                                selectedBoy.setPosition(position);
                                new Prefs(context).setDeliveryBoy(selectedBoy);

                                // Only a temporary name is set on the order here. The server is
                                // updated when the adapter later reports
                                // STATE_ASSIGN_DELIVERY_BOY.
                                order.setTempDeliveryBoy(selectedBoy.getName());
                                orders.set(listItemPosition, order);
                                orderAdapter.notifyDataSetChanged();
                            });

                        } else {
                            Log.e(TAG, "getDeliveryBoys: No delivery boys found");
                            Alerts.toast(context, "No delivery boys found");
                        }
                    } else {
                        String message = respObj.getString("message");
                        Log.e(TAG, "getDeliveryBoys: message = " + message);
                        Alerts.toast(context, message);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "getDeliveryBoys: "+ e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                // On a request error, the spinner is hidden but the overlay stays open.
                showTopLayerProgress(false);
                Log.e(TAG, "getDeliveryBoys: " + error.toString());
                Alerts.toast(context, error.toString());
            }) {

                @Override
                protected Map<String, String> getParams() {

                    // Only the store id is sent, so every delivery boy of the store is listed.
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    Log.d(TAG, "getParams: getDeliveryBoys -> formData = " + formData);

                    return formData;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);

        } else
            Alerts.dialogNoInternet(context);
    }

    /**
     * Sends a new status for one order, with an optional delivery boy. An empty deliveryBoy name
     * means no assignment, and on success the local copy of the order is updated in place.
     */
    private void updateOrderStatus(final String orderId, final String state,
                                   final String deliveryBoy, final String deliveryBoyId) {

        if (NetworkUtils.isConnected(context)) {

            showTopLayerProgress(true);
            // The order and its row as tapped: another tap or a reload may change the fields
            // before the answer arrives.
            final Order order = this.order;
            final int listItemPosition = this.listItemPosition;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_ORDER_STATUS, response -> {

                // Any answer, success or failure, closes the whole overlay.
                showTopLayer(false);
                Log.d(TAG, "updateOrderStatus: response = " + response);

                try {
                    // The answer nests "message" and "status" inside a "response" object. A
                    // missing key throws, which leads to the snack bar below.
                    JSONObject respObj = new JSONObject(response).getJSONObject("response");
                    String message = respObj.getString("message");
                    Log.d(TAG, "updateOrderStatus: message = " + message);
                    boolean success = respObj.getBoolean("status");

                    if (success) {

                        order.setPending(false);
                        order.setStatus(state);
                        // A non-empty name means an assignment: the temporary name is turned into
                        // assign_to, and the stored choice is cleared.
                        if (!deliveryBoy.isEmpty()) {
                            order.setTempDeliveryBoy("");
                            order.setAssign_to(deliveryBoy);
                            new Prefs(context).setDeliveryBoy(null);
                        }

                        // A list reloaded meanwhile no longer holds this order at its row.
                        if (listItemPosition < orders.size() && orders.get(listItemPosition) == order) {
                            orders.set(listItemPosition, order);
                        }
                        orderAdapter.notifyDataSetChanged();
                        Alerts.dialog(context, message);
                    } else {
                        // A false status shows a fixed text, and the server's message is ignored.
                        Alerts.snackBar(layoutParent, "Something went wrong");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "updateOrderStatus: "+ e.getMessage());
                    Alerts.snackBar(layoutParent, e.getMessage());
                }

            }, error -> {

                // A failed request changes nothing in the list and only shows the error.
                showTopLayer(false);
                Log.e(TAG, "updateOrderStatus: "+ error.toString());
                Alerts.snackBar(layoutParent, error.toString());

            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    // Empty strings are sent for boy_name and boy_id when no delivery boy is being
                    // assigned.
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("order_id", orderId);
                    formData.put("boy_name", deliveryBoy);
                    formData.put("boy_id", deliveryBoyId);
                    formData.put("status_id", state);
                    Log.d(TAG, "getParams: updateOrderStatus -> formData = " + formData);

                    return formData;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);

        } else
            Alerts.dialogNoInternet(context);
    }

    /**
     * Opening the overlay always starts with its spinner and hides the delivery boy list. Closing
     * it hides only the container.
     */
    private void showTopLayer(boolean show) {
        if (show) {
            showTopLayerProgress(true);
            layoutTopLayer.setVisibility(View.VISIBLE);
        } else
            layoutTopLayer.setVisibility(View.GONE);
    }

    /**
     * Showing the spinner hides the delivery boy list, the same exclusive pairing that
     * showProgress has with the empty view.
     */
    private void showTopLayerProgress(boolean show) {
        ProgressBar progressBarTopLayer = findViewById(R.id.progressBarTopLayer);
        if (show) {
            showDeliveryBoyList(false);
            progressBarTopLayer.setVisibility(View.VISIBLE);
        } else
            progressBarTopLayer.setVisibility(View.GONE);
    }

    /**
     * Showing the list hides the spinner. Hiding the list leaves the spinner as it is.
     */
    private void showDeliveryBoyList(boolean show) {
        if (show) {
            showTopLayerProgress(false);
            listDeliveryBoys.setVisibility(View.VISIBLE);
        } else
            listDeliveryBoys.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back closes it instead of leaving the screen.
        if(layoutTopLayer.isShown())
            showTopLayer(false);
        else
            Transitions.finishActivity(context);
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves exactly like the back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
