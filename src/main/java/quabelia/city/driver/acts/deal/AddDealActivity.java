/*
 * Builds a form for creating or editing one store deal on a product and posts it to the server.
 * init reads an optional "data" extra (an existing Deal, which switches to edit mode) and an
 * optional "product" extra, both as JSON, fills the fields from them and wires the four date and
 * time fields to picker dialogs. The pickers write the visible text and the string fields
 * startDate, endDate, startTime and endTime, which addOrEditDeal sends later. startDateMillis,
 * taken from the start date, is the lower bound of the end-date picker. addOrEditDeal checks every
 * value, posts to the add or edit URL depending on whether a deal was passed, and on success
 * returns RESULT_OK and finishes.
 */
package quabelia.city.driver.acts.deal;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Deal;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class AddDealActivity extends AppCompatActivity {
    /**
     * Holds the activity itself so lambdas and helper calls can pass it where a Context is needed.
     */
    private Context context = this;
    private String TAG = AddDealActivity.class.getSimpleName();

    private Deal deal;
    private Product product;
    /**
     * An empty string means not chosen yet, and addOrEditDeal treats an empty value as missing.
     */
    private String startDate = "";
    private String endDate = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Comes from the passed deal or product and is sent as prod_id; the form has no field for it.
     */
    private String productId = "";

    /**
     * Epoch milliseconds of the start date at local midnight, parsed with the default time zone by
     * SimpleDateFormat.
     */
    private long startDateMillis = 0;

    private TextInputEditText fieldStartDate;
    private TextInputEditText fieldEndDate;
    private TextInputEditText fieldStartTime;
    private TextInputEditText fieldEndTime;
    private TextInputEditText fieldDealPrice;
    private TextInputEditText fieldName;
    private TextInputEditText fieldPrice;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_deal);
        init();
    }

    private void init() {

        if (getIntent().hasExtra("data")) {
            deal = new Gson().fromJson(getIntent().getStringExtra("data"), Deal.class);
            productId = deal.getProductId();
        }

        // Read after the deal extra, so when both extras are present productId is taken from the
        // product.
        if (getIntent().hasExtra("product")) {
            product = new Gson().fromJson(getIntent().getStringExtra("product"), Product.class);
            productId = product.getId();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add New Deal");
        if (deal != null) {
            toolbar.setTitle("Edit Deal");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        fieldStartDate = findViewById(R.id.fieldStartDate);
        fieldStartTime = findViewById(R.id.fieldStartTime);
        fieldEndDate = findViewById(R.id.fieldEndDate);
        fieldEndTime = findViewById(R.id.fieldEndTime);

        // In edit mode each value is copied both into its string field, which is what gets sent,
        // and into the visible field. If the stored start date does not parse as dd/MM/yyyy,
        // startDateMillis stays 0.
        if (deal != null) {
            startDate = deal.getStartDate();
            try {
                startDateMillis = Objects.requireNonNull(new SimpleDateFormat("dd/MM/yyyy").parse(startDate)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            startTime = deal.getStartTime();
            endDate = deal.getEndDate();
            endTime = deal.getEndTime();
            fieldStartDate.setText(deal.getStartDate());
            // The visible time goes through TimeUtils.getFormattedTime, while startTime keeps the
            // stored form that is sent back unchanged.
            fieldStartTime.setText(TimeUtils.getFormattedTime(deal.getStartTime()));
            fieldEndDate.setText(deal.getEndDate());
            fieldEndTime.setText(TimeUtils.getFormattedTime(deal.getEndTime()));
        }

        fieldStartDate.setOnClickListener(v -> {
            System.closeKeyboard(context);
            selectStartDate();
        });

        fieldStartTime.setOnClickListener(v -> {
            System.closeKeyboard(context);
            selectStartTime();
        });

        fieldEndDate.setOnClickListener(v -> {
            System.closeKeyboard(context);
            selectEndDate();
        });

        fieldEndTime.setOnClickListener(v -> {
            System.closeKeyboard(context);
            selectEndTime();
        });


        fieldDealPrice = findViewById(R.id.fieldDealPrice);
        if (deal != null) {
            fieldDealPrice.setText(deal.getDealPrice());
        }

        fieldName = findViewById(R.id.fieldName);
        if (deal != null) {
            fieldName.setText(deal.getTitle());
        }
        // Applied after the deal title, so a product title replaces it when both extras are
        // present.
        if (product != null) {
            fieldName.setText(product.getTitle());
        }

        fieldPrice = findViewById(R.id.fieldPrice);
        // The regular price input is hidden whenever a deal is passed. It is filled from the
        // product rate only when a product is passed.
        if (deal != null) {
            findViewById(R.id.tilPrice).setVisibility(View.GONE);
        }
        if (product != null) {
            fieldPrice.setText(product.getRate());
        }
    }

    private void selectStartDate() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // monthOfYear is zero-based, hence the +1. Day and month are padded to two digits, so day
        // 5 with month index 2 become "05" and "03" before they are put into str_formatted_date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            String iDay = String.valueOf(dayOfMonth);
            String iMonth = String.valueOf(monthOfYear + 1);
            String iYear = String.valueOf(year);

            if (iDay.length() < 2) {iDay = "0" + iDay;}
            if (iMonth.length() < 2) {iMonth = "0" + iMonth;}

            fieldStartDate.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
            fieldStartDate.setError(null);
            // startDate is read back from the field, so the value sent is exactly the text shown.
            startDate = Objects.requireNonNull(fieldStartDate.getText()).toString();

            // startDateMillis changes only when this parse (of the str_formatted_date form) succeeds.
            // Otherwise it keeps its previous value, starting at 0, and that value is the lower
            // bound of the end-date picker.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                startDateMillis = Objects.requireNonNull(sdf.parse(startDate)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
    private void selectStartTime() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The false argument opens a 12-hour picker, but the listener gets 24-hour values. They
        // are joined without padding, so 2:05 PM is stored as "14:5".
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, selectedHour, selectedMinute) -> {
            startTime = selectedHour + ":" + selectedMinute;
            fieldStartTime.setText(TimeUtils.getFormattedTime(startTime));
        }, hour, minute, false);
        timePickerDialog.show();
    }

    private void selectEndDate() {
        // The end-date picker opens only after a start date is known, because its minimum date
        // comes from startDateMillis.
        if (!startDate.isEmpty()) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // Builds the same padded format as the start-date listener. Only endDate is set here,
            // and startDateMillis is left as it is.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                String iDay = String.valueOf(dayOfMonth);
                String iMonth = String.valueOf(monthOfYear + 1);
                String iYear = String.valueOf(year);

                if (iDay.length() < 2) {iDay = "0" + iDay;}
                if (iMonth.length() < 2) {iMonth = "0" + iMonth;}

                fieldEndDate.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
                fieldEndDate.setError(null);

                endDate = Objects.requireNonNull(fieldEndDate.getText()).toString();
            }, mYear, mMonth, mDay);
            // Set the Minimum Date
            datePickerDialog.getDatePicker().setMinDate(startDateMillis);
            datePickerDialog.show();
        } else {
            Alerts.toast(context, "Please select 'from date' first");
        }
    }

    private void selectEndTime() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Stored in the same unpadded 24-hour "H:m" form as startTime.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, (timePicker, selectedHour, selectedMinute) -> {
            endTime = selectedHour + ":" + selectedMinute;
            fieldEndTime.setText(TimeUtils.getFormattedTime(endTime));
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Button handler for the form, bound by name rather than in init.
     */
    public void addOrEditDeal(View view) {
        // The connectivity check runs first. When offline it shows a dialog and nothing is checked
        // or sent.
        if (NetworkUtils.isConnected(context)) {

            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String dealPrice = Objects.requireNonNull(fieldDealPrice.getText()).toString();

            // All seven values must be non-empty. If any is missing, the else branch reports only
            // the first one in its fixed order.
            if (!startDate.isEmpty() && !endDate.isEmpty() && !startTime.isEmpty() && !endTime.isEmpty() && !name.isEmpty() && !productId.isEmpty() && !dealPrice.isEmpty()) {

                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                if (deal != null) {
                    // An existing deal sends its id. A new deal sends an empty deal_id.
                    formData.put("deal_id", deal.getId());
                } else {
                    formData.put("deal_id", "");
                }
                formData.put("store_id", Storage.userStoreId(context));

                formData.put("prod_name", name);
                formData.put("prod_id", productId);
                formData.put("deal_price", dealPrice);
                formData.put("start_date", startDate);
                formData.put("start_time", startTime);
                formData.put("end_date", endDate);
                formData.put("end_time", endTime);

                Log.d(TAG, "addOrEditDeal: formData = " + formData);

                // The endpoint is chosen by the same deal != null test that chose the title and
                // the deal_id.
                String url = BaseURL.URL_ADD_DEAL;
                if (deal != null) {
                    url = BaseURL.URL_EDIT_DEAL;
                }

                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, url, formData, response -> {
                    showProgress(false);
                    Log.d(TAG, "addOrEditDeal: response = " + response.toString());
                    try {
                        // An empty response object, or responce set to false, hides the progress
                        // overlay and leaves the screen open without any message.
                        if (response.length() > 0) {
                            boolean success = response.getBoolean("responce");
                            if (success) {
                                Alerts.toast(context, "Successful");
                                // RESULT_OK is what makes DealsActivity reload its list.
                                setResult(RESULT_OK);
                                Transitions.finishActivity(context);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "addOrEditDeal: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
                    showProgress(false);
                    Alerts.handleVolleyError(error, "addOrEditDeal", context);
                });
                // The request is queued under the tag "addDeal".
                AppController.getInstance().addToRequestQueue(jsonObjReq, "addDeal");
            } else {
                if (startDate.isEmpty()) {
                    Alerts.toast(context, "Please select 'Start Date'");
                } else if (endDate.isEmpty()) {
                    Alerts.toast(context, "Please select 'End Date'");
                } else if (startTime.isEmpty()) {
                    Alerts.toast(context, "Please select 'Start Time'");
                } else if (endTime.isEmpty()) {
                    Alerts.toast(context, "Please select 'End Time'");
                } else if (name.isEmpty()) {
                    fieldName.requestFocus();
                    fieldName.setError("Product name required");
                } else if (productId.isEmpty()) {
                    Alerts.toast(context, "Please select a product");
                } else {
                    fieldDealPrice.requestFocus();
                    fieldDealPrice.setError("Deal price required");
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Shows or hides the full-screen progress overlay. When showing, it also hides the keyboard
     * and clears focus so no field stays active during the request.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow follows the same path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // Finishes through Transitions without calling setResult, so the caller sees no RESULT_OK
        // and keeps its list.
        Transitions.finishActivity(context);
    }
}
