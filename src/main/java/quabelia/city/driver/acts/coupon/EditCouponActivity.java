/*
 * Shows one existing coupon in an editable form and posts the changed values to the server. The
 * coupon arrives as JSON in the "data" extra, is parsed in init, and fills the text inputs. The
 * dates are kept apart in fromDate and toDate in yyyy-MM-dd form, while the inputs show them
 * through TimeUtils.formatToSDF or the str_formatted_date string. setDate1 and setDate2 keep the
 * range ordered: a picked from date updates startDateMillis, which bounds the to-date picker, and
 * a to date can only be picked once a from date is set. updateCoupon checks every field, sends
 * them, and on success sets RESULT_OK so CouponsActivity reloads its list.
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
import quabelia.city.driver.models.Coupon;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class EditCouponActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = EditCouponActivity.class.getSimpleName();
    /**
     * Parsed from the intent in init. Only its id goes back with the update; every other sent
     * value comes from the inputs or the two date strings.
     */
    private Coupon coupon;
    private TextInputEditText fieldDateFrom, fieldDateTo, fieldName, fieldCode, fieldValue, fieldCartValue, fieldUsesRestriction;
    /**
     * API-format dates sent as "from" and "to". An empty string means not yet chosen, which
     * setDate2 and updateCoupon both check.
     */
    private String fromDate = "", toDate = "";
    /**
     * The from date's local midnight: set from the loaded coupon in init and again when a from date
     * is picked in setDate1. It is the to-date picker's minimum.
     */
    private long startDateMillis = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_coupon);

        init();
    }

    private void init() {
        // Expects the "data" extra to hold a Coupon as JSON, as CouponsActivity puts it; the
        // toolbar subtitle reads from it straight away.
        coupon = new Gson().fromJson(getIntent().getStringExtra("data"), Coupon.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Coupon");
        toolbar.setSubtitle(coupon.getName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fieldDateFrom = findViewById(R.id.fieldFromDate);
        fieldDateFrom.setOnClickListener(v -> setDate1());
        fromDate = coupon.getFromDate();
        fieldDateFrom.setText(TimeUtils.formatToSDF(fromDate));
        try {
            // Parsed in the default time zone, so the value is local midnight of the from date. If
            // parsing throws, the exception is only printed and startDateMillis keeps 0.
            startDateMillis = Objects.requireNonNull(new SimpleDateFormat("yyyy-MM-dd").parse(fromDate)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        fieldDateTo = findViewById(R.id.fieldToDate);
        fieldDateTo.setOnClickListener(v -> setDate2());
        toDate = coupon.getToDate();
        fieldDateTo.setText(TimeUtils.formatToSDF(toDate));

        fieldName = findViewById(R.id.fieldName);
        fieldName.setText(coupon.getName());

        fieldCode = findViewById(R.id.fieldCode);
        fieldCode.setText(coupon.getCode());

        fieldValue = findViewById(R.id.fieldValue);
        fieldValue.setText(coupon.getValue());

        fieldCartValue = findViewById(R.id.fieldCartValue);
        fieldCartValue.setText(coupon.getCartValue());

        fieldUsesRestriction = findViewById(R.id.fieldUsesRestriction);
        fieldUsesRestriction.setText(coupon.getUsesRestriction());
    }


    /**
     * The picker opens on today's date, not on the stored from date. Its callback writes two
     * forms: the displayed text via str_formatted_date and the API string fromDate.
     */
    public void setDate1() {
        final Calendar c = Calendar.getInstance();

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> {
                    String iDay = String.valueOf(dayOfMonth);
                    // DatePicker months are zero-based: monthOfYear 2 gives "3", which the padding
                    // below turns into "03".
                    String iMonth = String.valueOf(monthOfYear + 1);
                    String iYear = String.valueOf(year);

                    // Padding keeps every part fixed-width, so the yyyy-MM-dd strings can be
                    // compared as text. Day 09 against 10 first differs at '0' versus '1', which
                    // matches calendar order. Unpadded "9" against "10" would compare '9' with '1'
                    // and reverse the order.
                    if (iDay.length() < 2)
                        iDay = "0" + iDay;
                    if (iMonth.length() < 2)
                        iMonth = "0" + iMonth;
                    fieldDateFrom.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));

                    fieldDateFrom.setError(null);

                    fromDate = iYear + "-" + iMonth + "-" + iDay;   //API format
                    // A to date before the new from date is cleared, to be picked again.
                    if (toDate.compareTo(fromDate) < 0) {
                        // An empty toDate also lands here, since an empty string sorts before any
                        // non-empty one, and simply stays empty.
                        toDate = "";
                        fieldDateTo.setText("");
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Recomputed here so a later setDate2 call limits its picker to the new
                        // from date onward.
                        startDateMillis = Objects.requireNonNull(sdf.parse(fromDate)).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }


    /**
     * Opens only once fromDate is set. The picker starts on today, but its minimum is
     * startDateMillis, so days before the from date cannot be chosen. The callback fills toDate
     * and the field the same way setDate1 does.
     */
    public void setDate2() {
        if (!fromDate.isEmpty()) {
            final Calendar c = Calendar.getInstance();

            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        String iDay = String.valueOf(dayOfMonth);
                        String iMonth = String.valueOf(monthOfYear + 1);
                        String iYear = String.valueOf(year);
                        if (iDay.length() < 2)
                            iDay = "0" + iDay;
                        if (iMonth.length() < 2)
                            iMonth = "0" + iMonth;
                        fieldDateTo.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));

                        fieldDateTo.setError(null);

                        toDate = iYear + "-" + iMonth + "-" + iDay;    //API format

                    }, mYear, mMonth, mDay);
            datePickerDialog.getDatePicker().setMinDate(startDateMillis);
            datePickerDialog.show();
        } else
            Alerts.toast(context, "Please select 'from date' first");

    }

    /**
     * Its View parameter fits a layout onClick handler. The method checks connectivity, then needs
     * all seven values non-empty before sending store id, coupon id and the form values.
     */
    public void updateCoupon(View view) {
        if (NetworkUtils.isConnected(context)) {

            // Each input's text goes through requireNonNull, so a null Editable throws here
            // instead of being sent.
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String code = Objects.requireNonNull(fieldCode.getText()).toString();
            String value = Objects.requireNonNull(fieldValue.getText()).toString();
            String cartValue = Objects.requireNonNull(fieldCartValue.getText()).toString();
            String usesRestriction = Objects.requireNonNull(fieldUsesRestriction.getText()).toString();

            // Text is not trimmed, so a field holding only spaces counts as filled.
            if (!fromDate.isEmpty() && !toDate.isEmpty() && !name.isEmpty() && !code.isEmpty() && !value.isEmpty() &&
                    !cartValue.isEmpty() && !usesRestriction.isEmpty()) {
                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("coupon_id", coupon.getId());
                formData.put("from", fromDate);
                formData.put("to", toDate);
                formData.put("coupon_title", name);
                formData.put("coupon_code", code);
                formData.put("value", value);
                formData.put("cart_value", cartValue);
                formData.put("restriction", usesRestriction);
                Log.d(TAG, "updateCoupon: formData = " + formData);

                // Unlike the StringRequest calls in CouponsActivity, the form map goes straight
                // into RequestJson. The reply arrives as an object read with length() and
                // getBoolean() rather than a string to parse.
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_EDIT_COUPON, formData,
                        response -> {
                            showProgress(false);
                            Log.d(TAG, "updateCoupon: response = " + response.toString());
                            try {
                                // An empty reply object, or a "responce" of false, hides the
                                // overlay and leaves the screen open with no message.
                                if (response.length() > 0) {
                                    boolean success = response.getBoolean("responce");
                                    if (success) {
                                        Alerts.toast(context, "Updated successfully");

                                        // RESULT_OK is set before finishing so CouponsActivity's
                                        // onActivityResult sees it and reloads the list.
                                        setResult(RESULT_OK);
                                        Transitions.finishActivity(context);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "updateCoupon: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        },
                        error -> {
                            showProgress(false);
                            Log.e(TAG, "updateCoupon: " + error.getMessage());
                            // Only timeouts and lost connections get a toast; any other Volley
                            // error is logged and the form stays as entered.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError)
                                Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                        });

                AppController.getInstance().addToRequestQueue(jsonObjReq, "");
            } else {
                // The else-if chain reports only the first missing value, in the order from date,
                // to date, name, code, value, cart value, restriction. Missing text fields also
                // get focus and an inline error.
                if (fromDate.isEmpty())
                    Alerts.toast(context, "Please select 'from date'");
                else if (toDate.isEmpty())
                    Alerts.toast(context, "Please select 'to date'");
                else if (name.isEmpty()) {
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

    /**
     * The keyboard is closed and focus cleared before the overlay appears, so no input stays
     * active while the request runs.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            quabelia.city.driver.utils.System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Back and the up arrow both finish without setting a result, so CouponsActivity's
        // onActivityResult does not reload.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
