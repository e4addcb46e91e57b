/*
 * Shows the stored store's transaction history in a list. init sets up the toolbar with an up
 * button and a RecyclerView, then getTransactions posts the store id through RequestJson on the
 * app-wide AppController queue. Gson turns each element of the reply's "data" array into a
 * Transaction, and the list goes to a new TransactionAdapter; an empty array gives a "No
 * transactions" toast instead. The progress layout is visible only while the request is
 * outstanding.
 */
package quabelia.city.driver.acts.payment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.TransactionAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Transaction;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TransactionHistoryActivity extends AppCompatActivity {
    private Context context = this;

    private String TAG = TransactionHistoryActivity.class.getSimpleName();
    private RecyclerView listTransactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Transactions History");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listTransactions = findViewById(R.id.listTransactions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // With both reverse layout and stack-from-end set, the adapter's items appear in reverse
        // order, the last element of the server array at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listTransactions.setLayoutManager(layoutManager);

        // The request is made once, from onCreate, so the list is loaded only when the screen is
        // created.
        getTransactions();
    }

    private void getTransactions() {
        // Without a connection only the no-internet dialog appears; no request is sent and the
        // progress layout is never shown.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            Log.d(TAG, "getTransactions: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_TRANSACTIONS, formData,
                    response -> {
                        // Progress is hidden before parsing, so it goes away even when parsing
                        // throws.
                        showProgress(false);
                        Log.d(TAG, "getTransactions: response = " + response.toString());

                        try {
                            // An empty reply object, or "responce" set to false, shows nothing at
                            // all: no list and no toast.
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");

                                if (success) {
                                    // A missing "data" key throws JSONException, which is caught
                                    // below and toasted.
                                    JSONArray dataArr = response.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        ArrayList<Transaction> transactions = new ArrayList<>();
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            // Each element is turned back into a JSON string and
                                            // parsed by Gson, which fills Transaction fields by
                                            // matching JSON key names.
                                            Transaction transaction = new Gson()
                                                    .fromJson(dataArr.getJSONObject(i).toString(), Transaction.class);
                                            transactions.add(transaction);
                                        }

                                        // Each successful load replaces any adapter already set on
                                        // the list.
                                        TransactionAdapter transactionAdapter = new TransactionAdapter(transactions);
                                        listTransactions.setAdapter(transactionAdapter);
                                    } else {
                                        Alerts.toast(context, "No transactions");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getTransactions: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // On a Volley error progress is also hidden before Alerts handles the
                        // error, so the spinner never stays up.
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getTransactions", context);
                    });

            // The request goes to the application-wide queue under the tag "getTransactions", not
            // to a queue created per screen.
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getTransactions");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean visible) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (visible) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is not called; Transitions.finishActivity closes the screen, and the
     * toolbar's up button also reaches it through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
