/*
 * Collects a new coupon for this store: a name, code, value, cart value, use limit, and a from/to
 * date range. Two date pickers fill the date fields. Picking a from date also sets
 * startDateMillis, the earliest day the to-date picker allows, and clears any to date that now
 * falls before it. createCoupon checks every input and posts the form. On a true "responce" it
 * sets RESULT_OK and closes; otherwise it reports the first missing input or the server's message.
 */
package quabelia.city.driver.acts.coupon;

import android.app.DatePickerDialog;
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
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class AddCouponActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = AddCouponActivity.class.getSimpleName();

    private TextInputEditText fieldName, fieldDateFrom, fieldDateTo, fieldCode, fieldValue, fieldCartValue, fieldUsesRestriction;
    /**
     * Picked dates are kept as zero-padded yyyy-MM-dd, apart from the displayed text, so comparing
     * the strings orders them as dates. Empty means not picked yet.
     */
    private String fromDate = "", toDate = "";
    /**
     * Stays 0 until a from date parses. setDate2 reads it only after fromDate is non-empty.
     */
    private long startDateMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coupon);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add New Coupon");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fieldDateFrom = findViewById(R.id.fieldFromDate);
        fieldDateFrom.setOnClickListener(v -> setDate1());
        fieldDateTo = findViewById(R.id.fieldToDate);
        fieldDateTo.setOnClickListener(v -> setDate2());

        fieldName = findViewById(R.id.fieldName);
        fieldCode = findViewById(R.id.fieldCode);
        fieldValue = findViewById(R.id.fieldValue);
        fieldCartValue = findViewById(R.id.fieldCartValue);
        fieldUsesRestriction = findViewById(R.id.fieldUsesRestriction);
    }

    public void setDate1() {
        final Calendar c = Calendar.getInstance();
        int  mYear = c.get(Calendar.YEAR);
        int  mMonth = c.get(Calendar.MONTH);
        int  mDay = c.get(Calendar.DAY_OF_MONTH);

        // The picker opens on today's date, with no limit set on the from date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {

            String iDay = String.valueOf(dayOfMonth);
            // DatePicker months count from zero, hence the +1. For example, the fifth day of the
            // third month arrives as monthOfYear 2 and becomes "03", with the day padded to "05".
            String iMonth = String.valueOf(monthOfYear + 1);
            String iYear = String.valueOf(year);

            if (iDay.length() < 2) iDay = "0" + iDay;
            if (iMonth.length() < 2) iMonth = "0" + iMonth;

            // The shown text passes day, month and year to str_formatted_date, while the stored
            // fromDate below uses year-month-day order.
            fieldDateFrom.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));

            fieldDateFrom.setError(null);

            // Zero padding keeps string comparison in date order; an unpadded day "9" would sort
            // after "10". An empty toDate compares lower than any fromDate, so the reset below
            // also runs, harmlessly, before a to date exists.
            fromDate = iYear + "-" + iMonth + "-" + iDay;
            // A to date before the new from date is cleared, to be picked again.
            if (toDate.compareTo(fromDate) < 0) {
                toDate = "";
                fieldDateTo.setText("");
            }

            // Parses to midnight in the device's default time zone. If parsing fails, the error is
            // only printed and startDateMillis keeps its previous value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                startDateMillis = Objects.requireNonNull(sdf.parse(fromDate)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public void setDate2() {
        // The to date can only be picked once a from date exists, because its lower bound comes
        // from startDateMillis.
        if (!fromDate.isEmpty()) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {

                String iDay = String.valueOf(dayOfMonth);
                String iMonth = String.valueOf(monthOfYear + 1);
                String iYear = String.valueOf(year);

                if (iDay.length() < 2) iDay = "0" + iDay;
                if (iMonth.length() < 2) iMonth = "0" + iMonth;

                fieldDateTo.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));

                fieldDateTo.setError(null);

                toDate = iYear + "-" + iMonth + "-" + iDay;

            }, mYear, mMonth, mDay);

            // setMinDate blocks days before the from date, although the picker still opens on
            // today.
            datePickerDialog.getDatePicker().setMinDate(startDateMillis);
            datePickerDialog.show();

        } else {
            Alerts.toast(context, "Please select 'from date' first");
        }
    }

    public void createCoupon(View view) {
        if (NetworkUtils.isConnected(context)) {
            // getText is required to be non-null; a null throws here before any check runs.
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String code = Objects.requireNonNull(fieldCode.getText()).toString();
            String value = Objects.requireNonNull(fieldValue.getText()).toString();
            String cartValue = Objects.requireNonNull(fieldCartValue.getText()).toString();
            String usesRestriction = Objects.requireNonNull(fieldUsesRestriction.getText()).toString();

            // Every input must be non-empty. Nothing is trimmed, so a field holding only spaces
            // passes, and the values are not checked as numbers here.
            if (!fromDate.isEmpty() && !toDate.isEmpty() && !name.isEmpty() && !code.isEmpty() && !value.isEmpty() && !cartValue.isEmpty() && !usesRestriction.isEmpty()) {
                showProgress(true);
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("from", fromDate);
                formData.put("to", toDate);
                formData.put("coupon_title", name);
                formData.put("coupon_code", code);
                formData.put("value", value);
                formData.put("cart_value", cartValue);
                formData.put("restriction", usesRestriction);
                Log.d(TAG, "createCoupon: formData = " + formData);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                        BaseURL.URL_ADD_COUPON,
                        formData,
                        response -> {
                            showProgress(false);
                            Log.d(TAG, "createCoupon: response = " + response.toString());
                            try {
                                // A reply without "responce", or a failed one without "error",
                                // throws a JSONException, which is shown as a toast.
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    Alerts.toast(context, "Coupon created successfully");
                                    // RESULT_OK is set before closing, so the starting activity
                                    // can tell a coupon was created.
                                    setResult(RESULT_OK);
                                    Transitions.finishActivity(context);
                                } else {
                                    Alerts.toast(context, response.getString("error"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "createCoupon: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        },
                        error -> {
                            showProgress(false);
                            Log.e(TAG, "createCoupon: " + error.getMessage());
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                            } else {
                                Alerts.toast(context, "Something went wrong on the server side");
                            }
                        }
                );
                AppController.getInstance().addToRequestQueue(jsonObjReq, "");
            } else {
                // Only the first missing input is reported, in this order. The date fields are
                // filled by pickers, so they get a toast, while text fields get focus and an
                // inline error.
                if (fromDate.isEmpty()) {
                    Alerts.toast(context, "Please select 'from date'");
                } else if (toDate.isEmpty()) {
                    Alerts.toast(context, "Please select 'to date'");
                } else if (name.isEmpty()) {
                    fieldName.requestFocus();
                    fieldName.setError("Coupon name required");
                } else if (code.isEmpty()) {
                    fieldCode.requestFocus();
                    fieldCode.setError("Coupon code required");
                } else if (value.isEmpty()) {
                    fieldValue.requestFocus();
                    fieldValue.setError("Coupon value required");
                } else if (cartValue.isEmpty()) {
                    fieldCartValue.requestFocus();
                    fieldCartValue.setError("Coupon cart value required");
                } else {
                    fieldUsesRestriction.requestFocus();
                    fieldUsesRestriction.setError("Uses restriction required");
                }
            }

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            // Closes the keyboard and clears focus while the request runs.
            quabelia.city.driver.utils.System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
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

    @Override
    public void onBackPressed() {
        // Back is handled only by Transitions.finishActivity, without super, and no result is set
        // on this path.
        Transitions.finishActivity(context);
    }

}
