/*
 * Lets the user pick a from-date and a to-date, then posts them with the store id to the
 * sales-list endpoint and lists the returned orders with their total. The two date pickers write
 * the shared fields fromDate, toDate and startDateMillis, which the search button and the request
 * parameters read later. The from-date must come first: the to-date picker will not open until it
 * is set, and its earliest selectable day is that from-date. The progress, no-sales and total
 * views are switched so that only the state of the latest request shows.
 */
package quabelia.city.driver.acts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.order.OrderAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.models.Order;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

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

public class MySalesActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = MySalesActivity.class.getSimpleName();

    private TextInputEditText fieldDateFrom, fieldDateTo;
    /**
     * Both hold the picked day as zero-padded yyyy-MM-dd, or stay empty until picked. That fixed
     * width lets plain string comparison order them by date, and they are sent unchanged as
     * request parameters.
     */
    private String fromDate = "", toDate = "";

    private TextView textTotalSales;
    private ArrayList<Order> orders;
    private OrderAdapter orderAdapter;
    /**
     * Epoch millis of the from-date at the start of that day in the default time zone, used as the
     * to-date picker's minimum; stays 0 until a from-date parses.
     */
    private long startDateMillis = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sales);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("My Sales");
        }
        textTotalSales = findViewById(R.id.textTotalSales);
        // Hidden until a response with at least one order supplies a total.
        textTotalSales.setVisibility(View.GONE);

        showNoSales(false);

        RecyclerView listSales = findViewById(R.id.listSales);
        listSales.setLayoutManager(new LinearLayoutManager(context));
        orders = new ArrayList<>();
        // getOrders clears this same list, adds to it and then notifies the adapter, so the list
        // object is kept for the activity's lifetime.
        orderAdapter = new OrderAdapter(orders);
        listSales.setAdapter(orderAdapter);

        fieldDateFrom = findViewById(R.id.fieldFromDate);
        fieldDateFrom.setOnClickListener(view -> setDate1());

        fieldDateTo = findViewById(R.id.fieldToDate);
        fieldDateTo.setOnClickListener(view -> setDate2());

        ImageView btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(view -> {
            // A search needs both dates. If neither is set, or only the from-date is missing, the
            // first message shows; if only the to-date is missing, the second one does.
            if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                getOrders();
            } else {
                if (fromDate.isEmpty()) {
                    Alerts.toast(context, "Please select dates");
                } else {
                    Alerts.toast(context, "Please select 'to date'");
                }
            }
        });
    }

    /**
     * Opens a picker for the start of the range. On selection it updates the visible field,
     * fromDate and startDateMillis, which setDate2 later uses as its minimum.
     */
    public void setDate1() {
        // The picker opens on today's date.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (datePicker, year, monthOfYear, dayOfMonth) -> {
                    String iDay = String.valueOf(dayOfMonth);
                    String iMonth = String.valueOf(monthOfYear + 1); //+1 for january
                    String iYear = String.valueOf(year);

                    // Pads single digits so that, for example, day 5 in picker month 0 becomes
                    // "05" and "01", keeping every date string the same length.
                    if (iDay.length() < 2) {
                        iDay = "0" + iDay;
                    }
                    if (iMonth.length() < 2) {
                        iMonth = "0" + iMonth;
                    }

                    // The display text comes from a string resource that takes day, month and year
                    // in that order; the request uses fromDate instead.
                    String fDate = getString(R.string.str_formatted_date, iDay, iMonth, iYear);

                    fieldDateFrom.setText(fDate);
                    // Clears any error shown earlier on the field.
                    fieldDateFrom.setError(null);

                    // yyyy-MM-dd
                    fromDate = iYear + "-" + iMonth + "-" + iDay;
                    // A to-date now before the from-date has to be picked again.
                    if (toDate.compareTo(fromDate) < 0) {
                        // When no to-date is set yet, the empty string sorts before any date, so
                        // this branch also runs and just clears it again.
                        toDate = "";
                        fieldDateTo.setText("");
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Parses the same string back so the to-date picker's minimum matches the
                        // chosen day; if parsing fails, the previous millis are kept.
                        Date mDate = sdf.parse(fromDate);
                        startDateMillis = Objects.requireNonNull(mDate).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Opens the to-date picker only once a from-date exists. The result is not compared with
     * fromDate here; the picker minimum set below keeps earlier days out.
     */
    public void setDate2() {
        if (!fromDate.isEmpty()) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, monthOfYear, dayOfMonth) -> {
                        String iDay = String.valueOf(dayOfMonth);
                        String iMonth = String.valueOf(monthOfYear + 1); //+1 for january
                        String iYear = String.valueOf(year);

                        if (iDay.length() < 2) {
                            iDay = "0" + iDay;
                        }
                        if (iMonth.length() < 2) {
                            iMonth = "0" + iMonth;
                        }

                        String fDate = getString(R.string.str_formatted_date, iDay, iMonth, iYear);

                        fieldDateTo.setText(fDate);
                        fieldDateTo.setError(null);

                        // yyyy-MM-dd
                        toDate = iYear + "-" + iMonth + "-" + iDay;
                    }, mYear, mMonth, mDay);
            // Days before the chosen from-date cannot be picked, so toDate never sorts before
            // fromDate when it is set through this dialog.
            datePickerDialog.getDatePicker().setMinDate(startDateMillis);
            datePickerDialog.show();
        } else {
            Alerts.toast(context, "Please select 'from date' first");
        }
    }

    /**
     * Loads sales for the chosen range: it clears the current list, shows progress, posts the form
     * parameters through Volley and rebuilds the list from the response. Without a connection
     * nothing is cleared and a no-internet dialog appears instead.
     */
    private void getOrders() {
        if (NetworkUtils.isConnected(context)) {
            // Old results are removed before the request so they never mix with the new ones.
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            showProgress(true);

            try {
                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_SALES_LIST,
                        response -> {
                            showProgress(false);
                            Log.d(TAG, "onResponse: getOrders -> response = " + response);

                            try {
                                JSONObject object = new JSONObject(response);
                                // A response without an orders array throws here and ends in the
                                // catch below with a toast.
                                JSONArray ordersArr = object.getJSONArray("orders");

                                if (ordersArr.length() > 0) {
                                    // The total is read only when there is at least one order; an
                                    // empty result hides it instead.
                                    String totalSales = object.getString("totalsales");
                                    textTotalSales.setText(context.getString(R.string.str_total_sales, totalSales));
                                    textTotalSales.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < ordersArr.length(); i++) {
                                        JSONObject orderObj = ordersArr.getJSONObject(i);
                                        // Every field is read with getString, so one missing key
                                        // throws, stops the loop and leaves the orders added so
                                        // far in the list.
                                        Order order = new Order();
                                        order.sale_id = orderObj.getString("sale_id");
                                        // Each pass overwrites this preference, so after the loop
                                        // it holds the sale_id of the last order in the array.
                                        SharedPref.putString(context, "ORDER_ID", order.sale_id);
                                        order.user_id = orderObj.getString("user_id");
                                        order.on_date = orderObj.getString("on_date");
                                        order.delivery_time_from = orderObj.getString("delivery_time_from");
                                        order.delivery_time_to = orderObj.getString("delivery_time_to");
                                        order.status = orderObj.getString("status");
                                        order.note = orderObj.getString("note");
                                        order.is_paid = orderObj.getString("is_paid");
                                        order.total_amount = orderObj.getString("total_amount");
                                        order.total_rewards = orderObj.getString("total_rewards");
                                        order.total_kg = orderObj.getString("total_kg");
                                        order.total_items = orderObj.getString("total_items");
                                        order.socity_id = orderObj.getString("socity_id");
                                        order.delivery_address = orderObj.getString("delivery_address");
                                        order.location_id = orderObj.getString("location_id");
                                        order.delivery_charge = orderObj.getString("delivery_charge");
                                        order.new_store_id = orderObj.getString("new_store_id");
                                        order.assign_to = orderObj.getString("assign_to");
                                        order.payment_method = orderObj.getString("payment_method");
                                        order.user_fullname = orderObj.getString("user_fullname");
                                        order.user_phone = orderObj.getString("user_phone");
                                        order.pincode = orderObj.getString("pincode");
                                        order.house_no = orderObj.getString("house_no");
                                        order.socity_name = orderObj.getString("socity_name");
                                        order.receiver_name = orderObj.getString("receiver_name");
                                        order.receiver_mobile = orderObj.getString("receiver_mobile");
                                        order.setTempDeliveryBoy("");

                                        orders.add(order);

                                        orderAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // No orders: show the empty message, which also hides
                                    // progress, and drop any total left from an earlier search.
                                    showNoSales(true);
                                    textTotalSales.setVisibility(View.GONE);
                                    orderAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "getOrders: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        }, error -> {
                    // Network or HTTP failures only hide progress and show a toast; the list stays
                    // cleared from before the request.
                    showProgress(false);
                    Log.e(TAG, "getOrders: " + error.getMessage());
                    Alerts.toast(context, error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> formData = new HashMap<>();
                        formData.put("store_id", Storage.userStoreId(context));
                        formData.put("fromdate", fromDate);
                        formData.put("todate", toDate);
                        Log.d(TAG, "getParams: getOrders -> formData = " + formData);
                        return formData;
                    }
                };

                // Add the request to the app's RequestQueue.
                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                // Covers failures while building or queueing the request and undoes the progress
                // state set above.
                showProgress(false);
                Log.e(TAG, "getOrders: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * showProgress and showNoSales call each other only with the flag false (showing one hides the
     * other), and hiding calls nothing back, so the calls cannot loop.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoSales(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoSales(boolean show) {
        TextView textNoSales = findViewById(R.id.textNoSales);
        if (show) {
            showProgress(false);
            textNoSales.setVisibility(View.VISIBLE);
        } else {
            textNoSales.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen through the app's transition helper instead of the default back
        // behaviour.
        Transitions.finishActivity(context);
    }
}
