/*
 * Shows one order or appointment: the header fields come from the launching Intent's extras, and
 * the item list comes from a POST request keyed by "sale_id". onCreate fills the views
 * synchronously, while getOrderDetails fills the RecyclerView later from the network callback.
 * Storage.isService switches the toolbar title, the id label and the list heading between service
 * and product wording. The nested adapter binds each OrderDetail to a row with an image, name,
 * price and quantity, and the mobile number kept from the extras is reused by callCustomer.
 */
package quabelia.city.driver.acts.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.OrderDetail;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.CustomVolleyJsonArrayRequest;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OrderDetailsActivity extends AppCompatActivity {

    private static final String TAG = OrderDetailsActivity.class.getSimpleName();

    /**
     * Holds the activity itself, so the callbacks and helper calls below can pass it wherever a
     * Context is needed.
     */
    private Context context = this;
    private TextView textOrderId, textType, textAmount, textStatus, textDate, textTime, textName, textMobile, textAddress;
    private RecyclerView listProducts;
    /**
     * mobile is kept as a field because callCustomer reads it after onCreate has returned.
     */
    private String sale_id, mobile;
    /**
     * Replaced, not appended to, by each successful details response.
     */
    private List<OrderDetail> items = new ArrayList<>();



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the locale chosen through LocaleChanger applies to every
        // resource string this screen loads.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // In service mode the screen shows an appointment, so the title and later labels use
        // appointment and service wording.
        if (Storage.isService(context)) {
            toolbar.setTitle(getString(R.string.appointment_details));
        } else {
            toolbar.setTitle(getString(R.string.order_detail));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listProducts = findViewById(R.id.listProducts);
        // Each product appears as one row in a vertical list, and the decoration draws a divider
        // line between rows.
        listProducts.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listProducts.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        textOrderId = findViewById(R.id.textOrderId);
        textStatus = findViewById(R.id.textStatus);
        textAmount = findViewById(R.id.textAmount);
        textType = findViewById(R.id.textType);
        textDate = findViewById(R.id.textDate);
        textTime = findViewById(R.id.textTime);
        textName = findViewById(R.id.textName);
        textMobile = findViewById(R.id.textMobile);
        textAddress = findViewById(R.id.textAddress);

        // sale_id is both the key sent to the server and the id shown in the header.
        sale_id = getIntent().getStringExtra("sale_id");

        // The request starts before the header is filled, but its response arrives on a later
        // callback, so the header text is set first in practice.
        if (ConnectivityReceiver.isConnected()) {
            getOrderDetails(sale_id);
        } else {
            Toast.makeText(getApplicationContext(), "Network Issue", Toast.LENGTH_SHORT).show();
        }

        String user_fullname = getIntent().getStringExtra("user_fullname");
        mobile = getIntent().getStringExtra("customer_phone");
        String date = getIntent().getStringExtra("date");
        String time = getIntent().getStringExtra("time");
        String amount = getIntent().getStringExtra("ammount");
        String status = getIntent().getStringExtra("status");
        String addrType = getIntent().getStringExtra("socity");
        String delType = getIntent().getStringExtra("del_tye");

        // If the "status" extra is missing, textStatus keeps whatever text the layout gives it.
        // Any value other than the four listed constants falls to default and is shown as
        // canceled.
        if (status != null) {
            switch (status) {
                case Const.STATE_PENDING:
                    textStatus.setText(getResources().getString(R.string.pending));
                    textStatus.setTextColor(getResources().getColor(R.color.colorPending));
                    break;
                case Const.STATE_ACCEPTED:
                    textStatus.setText(getResources().getString(R.string.str_accepted));
                    textStatus.setTextColor(getResources().getColor(R.color.colorAccepted));
                    break;
                case Const.STATE_READY:
                    textStatus.setText(getResources().getString(R.string.str_added_to_schedule));
                    textStatus.setTextColor(getResources().getColor(R.color.colorReadyToDeliver));
                    break;
                case Const.STATE_DELIVERED:
                    textStatus.setText(getResources().getString(R.string.str_completed));
                    textStatus.setTextColor(getResources().getColor(R.color.colorDelivered));
                    break;
                default:
                    textStatus.setText(getResources().getString(R.string.str_canceled));
                    textStatus.setTextColor(getResources().getColor(R.color.colorCanceled));
            }
        }
        textAmount.setText(getString(R.string.str_amount, amount));

        // The label is grey and the value bold, rendered through Html.fromHtml. The same pattern
        // is used for type, date, time and phone below.
        String orderId = "<font color=#808080>Order Id:</font> <b>" + sale_id
                + "</b>";

        if (Storage.isService(context)) {
            orderId = "<font color=#808080>" + context.getString(R.string.text_aid)
                    + ":</font> <b>" + sale_id + "</b>";
        }
        textOrderId.setText(Html.fromHtml(orderId));

        String type = "<font color=#808080>Type:</font> <b>" + delType
                + "</b>";
        textType.setText(Html.fromHtml(type));

        // Objects.requireNonNull throws if the "date" extra is absent or if TimeUtils returns
        // null. Only element 0 of the returned array is shown here; the time comes from its own
        // "time" extra.
        String dateFormatted = "<font color=#808080>Date:</font> <b>"
                + Objects.requireNonNull(TimeUtils.getFormattedDateTime(Objects.requireNonNull(date)))[0]
                + "</b>";
        textDate.setText(Html.fromHtml(dateFormatted));

        String mTime = "<font color=#808080>Time:</font> <b>" + time
                + "</b>";
        textTime.setText(Html.fromHtml(mTime));

        textName.setText(user_fullname);

        String mPhone = "<font color=#808080>Ph.</font> <b>" + mobile
                + "</b>";
        textMobile.setText(Html.fromHtml(mPhone));

        // Builds text like "12 Main St PIN-560001 (Home)" from the "delivery_address", "pincode"
        // and "socity" extras.
        String custAddress =
                getIntent().getStringExtra("delivery_address")
                        + " PIN-"
                        + getIntent().getStringExtra("pincode") + " (" + addrType + ")";

        textAddress.setText(custAddress);

        TextView textListTitle = findViewById(R.id.textListTitle);
        if (Storage.isService(context)) {
            textListTitle.setText(getString(R.string.services));
        } else {
            textListTitle.setText(getString(R.string.products));
        }

    }

    /**
     * Opens the dialer with the number already filled in rather than placing the call, so no call
     * permission is needed. The View parameter lets a layout onClick attribute bind to this
     * method.
     */
    public void callCustomer(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }


    /**
     * Fetching Order Details
     */
    private void getOrderDetails(final String sale_id) {

        // Checks connectivity again, this time through NetworkUtils. If it fails, a dialog is
        // shown instead of the toast that onCreate uses.
        if (NetworkUtils.isConnected(context)) {

            Map<String, String> params = new HashMap<>();
            params.put("sale_id", sale_id);

            CustomVolleyJsonArrayRequest jsonArrReq = new CustomVolleyJsonArrayRequest(Request.Method.POST,
                    BaseURL.URL_ORDER_DETAIL, params,
                    response -> {
                            Log.d(TAG, "getOrderDetails: reponse = " + response.toString());
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<OrderDetail>>() {
                            }.getType();

                            // The whole response array is parsed into OrderDetail objects in one
                            // step through the TypeToken, which carries the generic List type to
                            // Gson.
                            items = gson.fromJson(response.toString(), listType);

                            // A new adapter is attached on every response, so the list shows
                            // exactly the latest result and no rows from earlier.
                            OrderDetailsAdapter adapter = new OrderDetailsAdapter(items);

                            listProducts.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            if (items.isEmpty()) {
                                Toast.makeText(OrderDetailsActivity.this,
                                        getResources().getString(R.string.no_rcord_found),
                                        Toast.LENGTH_SHORT).show();
                            }


                    },
                    error -> {
                        // Timeouts and lost connections get an extra toast first; every error,
                        // including these, is then passed to Alerts.handleVolleyError.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(OrderDetailsActivity.this,
                                    getResources().getString(R.string.connection_time_out),
                                    Toast.LENGTH_SHORT).show();
                        }
                        Alerts.handleVolleyError(error, "getOrderDetails", context);
                    }
            );
            // The tag "getOrderDetails" is the same one used in the error handler's call.
            AppController.getInstance().addToRequestQueue(jsonArrReq, "getOrderDetails");

        } else {
            Alerts.dialogNoInternet(context);
        }
    }


    /**
     * Static, so it holds no reference to the activity; it takes its Context from the parent view
     * instead.
     */
    static class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder> {

        /**
         * ViewHolder class
         */

        public static class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textProductName, textPrice, textQty;
            public ImageView imgProduct;


            public MyViewHolder(View view) {
                super(view);
                textProductName = view.findViewById(R.id.textProductName);
                textPrice = view.findViewById(R.id.textPrice);
                textQty = view.findViewById(R.id.textQty);
                imgProduct = view.findViewById(R.id.imgProduct);
            }
        }

        private Context context;
        private List<OrderDetail> orderDetailList;

        public OrderDetailsAdapter(List<OrderDetail> orderDetailList) {
            this.orderDetailList = orderDetailList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order_detail, parent, false);

            // Saved here because onBindViewHolder needs a Context for Glide and string formatting.
            // RecyclerView always creates a holder before binding it, so the field is set by then.
            context = parent.getContext();
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            OrderDetail orderDetail = orderDetailList.get(position);
            // The image URL is the product image base URL followed by the stored file name. The
            // placeholder shows while the image loads, and DiskCacheStrategy.ALL caches both the
            // source and the resized image.
            Glide.with(context).load(BaseURL.IMG_PRODUCT_URL + orderDetail.getProduct_image())
                    .placeholder(R.drawable.notification_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imgProduct);

            holder.textProductName.setText(orderDetail.getProduct_name());
            // Uses the same str_amount format as the order total in the header.
            holder.textPrice.setText(context.getString(R.string.str_amount, orderDetail.getPrice()));
            holder.textQty.setText(orderDetail.getQty());
        }

        @Override
        public int getItemCount() {
            return orderDetailList.size();
        }
    }


    // Handle item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through the same exit path as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes through Transitions rather than super.onBackPressed, so leaving the screen uses
        // the app's exit animation.
        Transitions.finishActivity(this);
    }


}
