/*
 * Loads the current store's coupons from the server into a RecyclerView and deletes single coupons
 * after the user confirms. The activity owns the coupons list and hands that same instance to
 * CouponAdapter. Every change is therefore made on that list and followed by notifyDataSetChanged.
 * Loading, empty and deleting states are shown by toggling three overlay layouts through
 * showProgress, showNoRecordFound and showProgressDelete. Both network calls check connectivity
 * first and post form fields through the Volley queue held by AppController. Each treats a true
 * "responce" field in the JSON reply as success.
 */
package quabelia.city.driver.acts.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.CouponAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Coupon;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the store's coupons and lets each be edited or deleted. The add and edit screens are both
 * started with request code RC_UPDATE, and the list is reloaded when either returns RESULT_OK.
 */
public class CouponsActivity extends AppCompatActivity {

    /**
     * Holds this activity so lambdas and helpers can take a Context without qualifying this.
     */
    private Context context = this;
    private String TAG = CouponsActivity.class.getSimpleName();
    private RecyclerView listCoupons;
    private CouponAdapter couponAdapter;
    /**
     * The one backing list shared with couponAdapter, assigned once in init and afterwards only
     * cleared, filled and trimmed in place, so the adapter always reads the current rows.
     */
    private ArrayList<Coupon> coupons;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Coupons");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listCoupons = findViewById(R.id.listCoupons);
        listCoupons.setLayoutManager(new LinearLayoutManager(context));
        coupons = new ArrayList<>();
        couponAdapter = new CouponAdapter(coupons);
        listCoupons.setAdapter(couponAdapter);

        // Edit passes the whole coupon as a Gson JSON string in the "data" extra, which
        // EditCouponActivity parses back into a Coupon.
        couponAdapter.setOnEditCouponClickListener(coupon -> {
            startActivityForResult(new Intent(context, EditCouponActivity.class)
                    .putExtra("data", new Gson().toJson(coupon)), Const.RC_UPDATE);
            Transitions.startActivity(context);
        });

        // Deletion waits for the dialog's Yes. The adapter supplies the row position, and
        // deleteCoupon later removes that index from coupons.
        couponAdapter.setOnDeleteCouponClickListener((coupon, position) ->
                new AlertDialog.Builder(context)
                        .setMessage("Do you want to delete this coupon?")
                        .setPositiveButton("Yes", (dialog, which) -> deleteCoupon(coupon, position))
                        .setNegativeButton("No", (dialog, which) -> dialog.dismiss()).show());

        // The first load runs on creation; later loads come only from onActivityResult.
        getCoupons();
    }

    /**
     * Its View parameter matches the signature Android uses for onClick handlers declared in a
     * layout.
     */
    public void createCoupon(View view) {
        startActivityForResult(new Intent(context, AddCouponActivity.class), Const.RC_UPDATE);
        Transitions.startActivity(context);
    }

    private void getCoupons() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // Clearing the list and notifying the adapter before sending the request empties the
            // screen, so a reload never shows old rows beside or duplicated with the new ones.
            coupons.clear();
            couponAdapter.notifyDataSetChanged();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_COUPONS,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getCoupons: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            // A reply whose "responce" is false adds no rows and shows no message.
                            if (respObj.getBoolean("responce")) {
                                JSONArray couponsArr = respObj.getJSONArray("coupons");
                                // An empty array switches to the no-record layout instead of
                                // leaving a blank list.
                                if (couponsArr.length() > 0) {
                                    for (int i = 0; i < couponsArr.length(); i++) {
                                        JSONObject couponObj = couponsArr.getJSONObject(i);
                                        // Each element is turned back into a string so Gson can
                                        // map its fields onto Coupon.
                                        Coupon coupon = new Gson().fromJson(couponObj.toString(), Coupon.class);
                                        coupons.add(coupon);
                                    }
                                    couponAdapter.notifyDataSetChanged();
                                } else
                                    showNoRecordFound(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCoupons: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        Alerts.handleVolleyError(error, "getCoupons", context);
                        showProgress(false);
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    // store_id and created_by both carry the same stored store id.
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("created_by", Storage.userStoreId(context));
                    Log.d(TAG, "getParams: getCoupons -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Showing the load overlay also hides the no-record layout, closes the keyboard and clears
     * focus from the parent layout. Hiding it only sets it to GONE.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            showNoRecordFound(false);
            quabelia.city.driver.utils.System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * On a true reply the row at position is removed from coupons, and an emptied list switches to
     * the no-record layout. A false reply or a Volley error leaves the list unchanged.
     */
    private void deleteCoupon(Coupon coupon, int position) {
        if (NetworkUtils.isConnected(context)) {
            showProgressDelete(true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_DELETE_COUPON,
                    response -> {
                        showProgressDelete(false);
                        Log.d(TAG, "deleteCoupon: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            if (respObj.getBoolean("responce")) {
                                Alerts.toast(context, "Deleted successfully");

                                coupons.remove(position);
                                couponAdapter.notifyDataSetChanged();
                                if (coupons.size() < 1)
                                    showNoRecordFound(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "deleteCoupon: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        Alerts.handleVolleyError(error, "deleteCoupon", context);
                        showProgressDelete(false);
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("coupon_id", coupon.getId());
                    Log.d(TAG, "getParams: deleteCoupon -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Uses its own overlay, separate from the load overlay, and leaves the keyboard and the
     * no-record layout as they are.
     */
    private void showProgressDelete(boolean show) {
        RelativeLayout layoutProgressDelete = findViewById(R.id.layoutProgressDelete);

        if (show) {
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgressDelete.setVisibility(View.VISIBLE);
        } else {
            layoutProgressDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Showing this layout hides the load overlay, and showProgress(true) hides this layout in
     * turn, so these methods never leave both visible together.
     */
    private void showNoRecordFound(boolean show) {
        LinearLayout layoutNoRecordFound = findViewById(R.id.layoutNoRecordFound);

        if (show) {
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes through onBackPressed, so both ways out end in
        // Transitions.finishActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only screens started with RC_UPDATE that return RESULT_OK trigger a reload. A
        // cancelled add or edit leaves the list as it is.
        if (requestCode == Const.RC_UPDATE && resultCode == Activity.RESULT_OK) {
            getCoupons();
        }
    }
}
