/*
 * Shows a store's account summary and lets it either add money or pay outstanding dues, depending
 * on its subscription type. getAccountSummary posts the store id, fills the list of past entries,
 * and stores the balance, the total dues and the last order number in fields. The two buttons read
 * those fields when they launch PayDuesActivity with request code 1000. A RESULT_OK return
 * triggers a fresh summary request, so the figures shown follow each payment. Subscription type
 * "1" gets the pay-dues flow; every other type gets the recharge flow.
 */
package quabelia.city.driver.acts.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.AcSummary;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class AcSummaryActivity extends AppCompatActivity {
    private Context context = this;


    private String TAG = AcSummaryActivity.class.getSimpleName();
    private RecyclerView listDues;
    private TextView textTotalAmount;
    private TextInputEditText fieldDues;
    /**
     * dues is written both by the recharge field on each tap and by every successful summary
     * response, whichever happens last. currentBal and lastOrderId come only from the response.
     */
    private String dues, currentBal, lastOrderId;
    private CardView btnPayDues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ac_summary);
        init();
    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_account_summary));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        listDues = findViewById(R.id.listDues);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // With reverse layout, adapter position 0 is drawn at the bottom, so the last entry in the
        // server array appears at the top. stackFromEnd anchors the content to the end of the
        // list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listDues.setLayoutManager(layoutManager);

        textTotalAmount = findViewById(R.id.textTotalAmount);
        CardView btnAddMoney = findViewById(R.id.btnAddMoney);
        btnAddMoney.setVisibility(View.VISIBLE);

        btnPayDues = findViewById(R.id.btnPayDues);
        btnPayDues.setVisibility(View.GONE);

        fieldDues = findViewById(R.id.fieldDues);

        // Type "1" swaps the visible button: pay-dues is offered and add-money is hidden. The rest
        // of this screen repeats the same string check.
        if (Storage.userStore(context).getSubscriptionType().equals("1")) {
            btnAddMoney.setVisibility(View.GONE);
            btnPayDues.setVisibility(View.VISIBLE);
        }


        // Add-money only reveals the amount field. The payment itself starts from btnRecharge.
        btnAddMoney.setOnClickListener(v -> {
            findViewById(R.id.layoutAddMoney).setVisibility(View.GONE);
            findViewById(R.id.layoutRecharge).setVisibility(View.VISIBLE);
            fieldDues.requestFocus();
        });

        findViewById(R.id.btnRecharge).setOnClickListener(v -> {
            // Only a positive amount starts a payment; an empty field or a lone point does nothing.
            dues = Objects.requireNonNull(fieldDues.getText()).toString();
            if (!dues.isEmpty() && !dues.equals(".") && Double.parseDouble(dues) > 0) {
                // The order_id is empty for a recharge. Both buttons use request code 1000, and
                // onActivityResult handles them the same way.
                startActivityForResult(new Intent(context, PayDuesActivity.class)
                        .putExtra("type", Storage.userStore(context).getSubscriptionType())
                        .putExtra("description", "Recharge")
                        .putExtra("order_id", "")
                        .putExtra("amount", dues), 1000);
                // Called after startActivityForResult so the transition applies to the screen just
                // launched.
                Transitions.startActivity(context);
            }
        });

        // dues and lastOrderId are filled only by a successful summary response; until then a tap
        // does nothing.
        btnPayDues.setOnClickListener(v -> {
            if (lastOrderId == null) {
                return;
            }
            startActivityForResult(new Intent(context, PayDuesActivity.class)
                    .putExtra("type", Storage.userStore(context).getSubscriptionType())
                    .putExtra("description", "Dues")
                    .putExtra("order_id", lastOrderId)
                    .putExtra("amount", dues), 1000);
            Transitions.startActivity(context);
        });

        getAccountSummary();
    }

    public void showTransactions(View view) {
        startActivity(new Intent(context, TransactionHistoryActivity.class));
        Transitions.startActivity(context);
    }


    private void getAccountSummary() {

        if (NetworkUtils.isConnected(context)) {
            // showProgress(true) also clears any no-record message and shows the list again, which
            // a previous empty response may have hidden.
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            Log.d(TAG, "getAccountSummary: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.URL_GET_ACCOUNT_SUMMARY, formData,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getAccountSummary: response = " + response.toString());
                        try {
                            if (response.length() > 0) {
                                // The request only counts as successful when the server's
                                // "responce" flag is true; otherwise nothing on screen changes
                                // apart from hiding the progress.
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        ArrayList<AcSummary> accountSummaries = new ArrayList<>();
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            // Each element is parsed separately into AcSummary and
                                            // collected before one adapter is attached.
                                            AcSummary acSummary = new Gson().fromJson(dataArr.getJSONObject(i).toString(), AcSummary.class);
                                            accountSummaries.add(acSummary);
                                        }

                                        AccountSummaryAdapter accountSummaryAdapter = new AccountSummaryAdapter(accountSummaries);
                                        listDues.setAdapter(accountSummaryAdapter);
                                    } else {
                                        showNoRecord(true);
                                    }
                                    // These keys are read even when "data" is empty, so the totals
                                    // still update when there are no entries. If any key is
                                    // missing, getString throws JSONException and the later fields
                                    // keep their earlier values.
                                    currentBal = response.getString("currentbalance");
                                    dues = response.getString("totalduesamount");
                                    // Once set, this non-null value makes the pay-dues button act
                                    // on taps.
                                    lastOrderId = response.getString("lastorderno");

                                    textTotalAmount.setText("₹" + currentBal);
                                    if (Storage.userStore(context).getSubscriptionType().equals("1")) {
                                        textTotalAmount.setText("Dues ₹"+dues);
                                        // A dues string of "0" or "-20" hides the pay button,
                                        // while "150.50" shows it. The check runs on every
                                        // refresh, so the button disappears once the dues are
                                        // paid.
                                        if (Double.parseDouble(dues)<=0){
                                            btnPayDues.setVisibility(View.GONE);
                                        }else {
                                            btnPayDues.setVisibility(View.VISIBLE);

                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getAccountSummary: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "getAccountSummary", context);
                    }
            );
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getAccountSummary");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * showProgress and showNoRecord call each other only with the opposite flag, and the false
     * branches make no calls, so the recursion always stops after one step.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoRecord(false);
            layoutProgress.setVisibility(View.VISIBLE);
            listDues.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);

        }
    }

    /**
     * Showing the message also hides the spinner and the list, so only one of the three is
     * visible.
     */
    private void showNoRecord(boolean show) {
        TextView textNoData = findViewById(R.id.textNoData);
        if (show) {
            showProgress(false);
            textNoData.setVisibility(View.VISIBLE);
            listDues.setVisibility(View.GONE);
        } else {
            textNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen through Transitions with the app's exit animation instead of the
        // default back behaviour.
        Transitions.finishActivity(context);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment with request code 1000 is handled; a cancel leaves the screen
        // unchanged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // For recharge users the amount field is cleared and the add-money button comes
                // back. Pay-dues users never see that layout, so only the summary refresh applies
                // to them.
                if (!Storage.userStore(context).getSubscriptionType().equals("1")) {
                    fieldDues.setText("");
                    findViewById(R.id.layoutAddMoney).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutRecharge).setVisibility(View.GONE);
                }
                getAccountSummary();
            }
        }
    }
}
