/*
 * Shows a store's promotion requests of the type given in the launching intent. init reads that
 * type, sets up a reversed list and, when connected, calls getPromotionsHistory.
 * getPromotionsHistory posts the store id and type, maps each entry of the "data" array to a
 * Promotion with Gson and installs a new PromotionAdapter. The progress overlay and the no-record
 * message hide each other when shown.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.adapters.PromotionAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Promotion;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = HistoryActivity.class.getSimpleName();
    /**
     * Read once from the "type" extra in init and sent as a form field; it is null when the intent
     * carries no such extra.
     */
    private String type;
    private RecyclerView listHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        init();
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("History");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listHistory = findViewById(R.id.listHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout orders adapter items from the bottom up, so later entries of the data
        // array are drawn above earlier ones.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listHistory.setLayoutManager(layoutManager);

        // The ConnectivityReceiver check gives a toast, while the NetworkUtils check inside the
        // request method shows a dialog instead.
        if (ConnectivityReceiver.isConnected()) {
            getPromotionsHistory();
        } else {
            Alerts.toast(context, "Network issue");
        }
    }

    private void getPromotionsHistory() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_PROMOTION_REQUESTS,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getPromotionsHistory: response = " + response);

                        try {
                            JSONObject respObj = new JSONObject(response);
                            // A false status leaves both the list and the no-record message
                            // hidden.
                            if (respObj.getBoolean("responce")) {
                                JSONArray dataArr = respObj.getJSONArray("data");

                                if (dataArr.length() > 0) {
                                    ArrayList<Promotion> promotions = new ArrayList<>();

                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject promotionObj = dataArr.getJSONObject(i);
                                        // Each element is serialized back to text and parsed on
                                        // its own with a fresh Gson, so the field mapping follows
                                        // Promotion's Gson rules.
                                        Promotion promotion = new Gson().fromJson(promotionObj.toString(),
                                                Promotion.class);
                                        promotions.add(promotion);
                                    }

                                    // A new adapter is set for each response rather than updating
                                    // an existing one, and the list has no adapter until then. An
                                    // empty array shows the no-record message instead.
                                    listHistory.setAdapter(new PromotionAdapter(promotions));
                                } else {
                                    showNoRecord(true);
                                }
                            }
                        } catch (JSONException e) {
                            // The log passes e.getCause() as the throwable, while the toast shows
                            // the parse message.
                            Log.e(TAG, "getPromotionsHistory: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // Here the overlay is hidden after logging and toasting, so a failed
                        // request still clears it.
                        Log.e(TAG, "getPromotionsHistory: " + error.getMessage());
                        Alerts.toast(context, error.getMessage());
                        showProgress(false);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when building the POST body, so both the store id and the
                    // type are read at that moment.
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("type", type);

                    Log.d(TAG, "getPromotionsHistory -> formData = " + formData);
                    return formData;
                }
            };

            // Builds a new Volley queue for this request instead of using the shared AppController
            // queue that the other list screens use.
            Volley.newRequestQueue(this).add(stringRequest);

        } else Alerts.dialogNoInternet(context);
    }

    /**
     * Showing one state hides the other. The helpers call each other only with false, so the
     * recursion stops after one level.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoRecord(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else layoutProgress.setVisibility(View.GONE);
    }

    private void showNoRecord(boolean show) {
        TextView textNoRecord = findViewById(R.id.textNoRecord);
        if (show) {
            showProgress(false);
            textNoRecord.setVisibility(View.VISIBLE);
        } else textNoRecord.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The exit goes only through Transitions, super.onBackPressed is not called, and the up
        // arrow routes here too.
        Transitions.finishActivity(context);
    }
}
