/*
 * Shows the store's deals in a RecyclerView filled from the server. init gives DealAdapter the
 * same ArrayList that getDeals fills, registers the edit callback (opens AddDealActivity with the
 * deal as JSON) and the delete callback (a confirmation dialog, then deleteDeal), and then loads
 * the list. getDeals clears the list, posts the store id and rebuilds Deal objects from the
 * "Deal_of_the_day" array. Three overlays share the screen: load progress, delete progress and the
 * no-record panel. showProgress(true) and showNoRecordFound(true) each hide the other.
 */
package quabelia.city.driver.acts.deal;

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
import quabelia.city.driver.acts.categorie.CategoriesActivity2;
import quabelia.city.driver.adapters.DealAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Deal;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.System;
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
 * Lists the store's deals and launches add, edit and delete. Add and edit both use request code
 * RC_UPDATE, and a RESULT_OK for that code reloads the whole list.
 */
public class DealsActivity extends AppCompatActivity {
    /**
     * Holds the activity itself for helpers and lambdas that need a Context.
     */
    private Context context = this;
    private String TAG = DealsActivity.class.getSimpleName();

    private DealAdapter dealAdapter;
    /**
     * This is the adapter's own backing list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Deal> deals;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_deals));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView listDeals = findViewById(R.id.listDeals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The item order is reversed on screen, so the last deal received is drawn nearest the
        // top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listDeals.setLayoutManager(layoutManager);
        deals = new ArrayList<>();
        dealAdapter = new DealAdapter(deals);
        listDeals.setAdapter(dealAdapter);
        dealAdapter.setOnDealEditClickListener(deal -> {
            // The deal is passed as JSON under "data", which is the extra AddDealActivity reads to
            // enter edit mode.
            startActivityForResult(new Intent(context, AddDealActivity.class).putExtra("data", new Gson().toJson(deal)), Const.RC_UPDATE);
            Transitions.startActivity(context);
        });

        // The adapter position given here is later used to remove the row once the server confirms
        // the delete.
        dealAdapter.setOnDealDeletedListener((deal, position) -> new AlertDialog.Builder(context)
                .setMessage("Do you want to delete this slider?")
                .setPositiveButton("Yes", (dialog, which) -> deleteDeal(deal, position))
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss()).show());

        // Both panels are hidden before the first load.
        showProgress(false);
        showNoRecordFound(false);
        getDeals();
    }

    public void addNew(View view) {
        // Adding starts from the category screen. Any RESULT_OK that comes back under RC_UPDATE
        // reloads the list.
        startActivityForResult(new Intent(context, CategoriesActivity2.class), Const.RC_UPDATE);
        Transitions.startActivity(context);
    }

    private void getDeals() {
        if (NetworkUtils.isConnected(context)) {

            showProgress(true);

            // The list is emptied before the request, so after a failed or rejected load it stays
            // empty.
            deals.clear();
            dealAdapter.notifyDataSetChanged();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_DEALS, response -> {
                showProgress(false);
                Log.d(TAG, "getDeals: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    boolean success = respObj.getBoolean("responce");
                    // When responce is false, the progress overlay is hidden and nothing else
                    // changes, so the no-record panel is not shown.
                    if (success) {
                        JSONArray jsonArray = respObj.getJSONArray("Deal_of_the_day");
                        // An empty array is the only case here that shows the no-record panel.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dealObj = jsonArray.getJSONObject(i);

                                Deal deal = new Deal();
                                // getString throws JSONException when a key is missing, which
                                // leaves the loop and shows the exception message in a toast.
                                deal.setId(dealObj.getString("deal_id"));
                                deal.setProductId(dealObj.getString("product_id"));
                                deal.setDealPrice(dealObj.getString("deal_price"));
                                deal.setTitle(dealObj.getString("product_name"));
                                deal.setImage(dealObj.getString("product_image"));
                                deal.setStartDate(dealObj.getString("start_date"));
                                deal.setStartTime(dealObj.getString("start_time"));
                                deal.setEndDate(dealObj.getString("end_date"));
                                deal.setEndTime(dealObj.getString("end_time"));

                                deals.add(deal);
                            }
                            dealAdapter.notifyDataSetChanged();
                        } else {
                            showNoRecordFound(true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getDeals: ", e.getCause());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                Alerts.handleVolleyError(error, "getDeals", context);
                showProgress(false);
            }) {
                // Sends the store id under both store_id and created_by.
                @Override protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("created_by", Storage.userStoreId(context));
                    Log.d(TAG, "getParams: getDeals -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            // Starting a load hides the no-record panel first, so the two are never shown
            // together.
            showNoRecordFound(false);
            System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * position is the row index captured when the dialog was confirmed, and it is used unchanged
     * when the response arrives.
     */
    private void deleteDeal(Deal deal, final int position) {
        if (NetworkUtils.isConnected(context)) {
            showProgressDelete(true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_DELETE_DEAL, response -> {
                showProgressDelete(false);
                Log.d(TAG, "deleteDeal: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    boolean success = respObj.getBoolean("responce");
                    if (success) {
                        Alerts.toast(context, "Deleted successfully");
                        // The row is removed by index and the whole list is redrawn. Removing the
                        // last one shows the no-record panel.
                        deals.remove(position);
                        dealAdapter.notifyDataSetChanged();
                        if (deals.size() < 1) {
                            showNoRecordFound(true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "deleteDeal: ", e.getCause());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                Alerts.handleVolleyError(error, "deleteDeal", context);
                showProgressDelete(false);
            }) {
                @Override protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("deal_id", deal.getId());
                    Log.d(TAG, "getParams: deleteDeal -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Uses its own overlay, separate from the load overlay, and does not close the keyboard.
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

    private void showNoRecordFound(boolean show) {
        LinearLayout layoutNoRecordFound = findViewById(R.id.layoutNoRecordFound);
        if (show) {
            // Showing the panel hides the load overlay, so the panel is not left behind a spinner.
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes through Transitions without setting a result.
     */
    @Override public void onBackPressed() {
        Transitions.finishActivity(context);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RC_UPDATE with RESULT_OK reloads. A cancelled add or edit keeps the current list.
        if (requestCode == Const.RC_UPDATE) {
            if (resultCode == RESULT_OK) {
                getDeals();
            }
        }
    }
}
