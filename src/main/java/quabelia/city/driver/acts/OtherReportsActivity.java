/*
 * Shows server-defined reports inside a WebView. On creation it looks up the views, then posts the
 * store id to the categories endpoint and fills the spinner with the returned reports behind a
 * leading "Select" entry. Choosing a report records its id and shows or hides the from and to date
 * fields according to the report's flags. Picking dates fills fromDate and toDate as yyyy-MM-dd
 * strings, and the from date also sets the earliest day the to-date picker allows. The View button
 * checks these values, builds a report URL from them and loads it, then collapses the top panel
 * once the page reaches full progress.
 */
package quabelia.city.driver.acts;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Report;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherReportsActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The activity itself, used as the context for network checks, toasts, dialogs, storage
     * lookups and transitions.
     */
    private Context context = OtherReportsActivity.this;
    private static final String TAG = OtherReportsActivity.class.getSimpleName();
    private RelativeLayout layoutParent, layoutProgress;
    private ImageView btnExpand;
    private TextInputEditText fieldDateFrom, fieldDateTo;
    private WebView webView;
    private TextInputLayout tilFromDate, tilToDate;
    private LinearLayout layoutTop;
    private ProgressBar progressBarSpinnerReports;
    private Spinner spinnerReports;
    /**
     * Dates sent as query parameters in yyyy-MM-dd form; an empty string means not chosen, which
     * loadWebView rejects only while the matching date field is visible.
     */
    private String fromDate = "", toDate = "";
    /**
     * Tracks whether layoutTop is shown so btnExpand can toggle it; it starts true, so the first
     * tap on btnExpand collapses the panel.
     */
    private Boolean viewExpanded = true;
    private Boolean isFromDateVisible = false, isToDateVisible = false;
    /**
     * A selectedReportId of 0 means the placeholder is selected and blocks loading;
     * startDateMillis holds the chosen from date at local midnight in epoch millis, or 0 when
     * unset, and becomes the to-date picker's minimum.
     */
    private long selectedReportId = 0, startDateMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_reports);
        // init must run first because the response callback in loadReportList uses spinnerReports
        // and the progress views that init looks up.
        init();
        loadReportList();
    }

    private void loadReportList()
    {
        // Without a connection only the no-internet dialog appears, no request is made and the
        // spinner keeps no adapter.
        if (NetworkUtils.isConnected(context))
        {
            showProgress(true);

            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("store_id", Storage.userStoreId(context));

            Log.d(TAG, "getCategories: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, response ->
            {
                showProgress(false);
                Log.d(TAG, "getCategories: response = " + response.toString());
                try
                {
                    // An empty JSON object or a false success flag skips list building, so the
                    // spinner stays without entries; the overlay has already been hidden above.
                    if (response.length() > 0)
                    {
                        boolean success = response.getBoolean("responce");
                        if (success)
                        {
                            hideLoadingReportsProgress();
                            ArrayList<Report> reports = new ArrayList<>();
                            JSONArray dataArr = response.getJSONArray("data");
                            // With three reports the loop runs i = -1, 0, 1, 2 and builds four
                            // entries, with "Select" at position 0 and the server reports at
                            // positions 1 to 3.
                            if (dataArr.length() > 0)
                            {
                                // Index -1 adds the leading "Select" placeholder entry
                                for (int i = -1; i < dataArr.length(); i++)
                                {
                                    Report report = new Report();
                                    if (i == -1)
                                    {
                                        report.setReportName("Select");
                                        report.setReportID(0);
                                        report.setISFromDateVisible(0);
                                        report.setISToDateVisible(0);
                                    } else
                                    {
                                        JSONObject reportObj = dataArr.getJSONObject(i);
                                        // The opt getters fall back to 0 for missing fields, so a
                                        // report without ISFromDateVisible keeps its date field
                                        // hidden, and one without ReportID is treated like the
                                        // placeholder.
                                        report.setReportID(reportObj.optLong("ReportID"));
                                        report.setReportName(reportObj.optString("ReportName"));
                                        report.setISFromDateVisible(reportObj.optInt("ISFromDateVisible"));
                                        report.setISToDateVisible(reportObj.optInt("ISToDateVisible"));
                                    }

                                    reports.add(report);
                                }

                                // ArrayAdapter renders each Report with its toString result in the
                                // dropdown item layout.
                                ArrayAdapter<Report> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, reports);
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                spinnerReports.setAdapter(spinnerArrayAdapter);

                                spinnerReports.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        Report report = (Report) parent.getSelectedItem();
                                        // Selecting the placeholder, with id 0 and both flags 0,
                                        // hides both date fields and clears their values.
                                        setReportDetails(report);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {}
                                });
                            }
                            else
                            {
                                hideLoadingReportsProgress();
                                Alerts.toast(context, "Data[] is null");
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    // A malformed response is logged and its exception message is shown as a
                    // toast.
                    Log.e(TAG, "getCategories: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error ->
            {
                // Failures hide the overlay before the shared handler reports the Volley error.
                showProgress(false);
                Alerts.handleVolleyError(error, "getCategories", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else
        {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks up views and registers listeners; both date fields start hidden and appear only once a
     * report with the matching flag is selected.
     */
    private void init()
    {
        layoutParent = findViewById(R.id.layoutParent);
        layoutTop = findViewById(R.id.layoutTop);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnExpand = findViewById(R.id.btnExpand);
        btnExpand.setOnClickListener(this);

        layoutProgress = findViewById(R.id.layoutProgress);

        tilFromDate = findViewById(R.id.tilFromDate);
        tilFromDate.setVisibility(View.GONE);

        tilToDate = findViewById(R.id.tilToDate);
        tilToDate.setVisibility(View.GONE);

        fieldDateFrom = findViewById(R.id.fieldFromDate);
        // Tapping a date field opens a date picker instead of relying on typed input.
        fieldDateFrom.setOnClickListener(v -> setDate1());

        fieldDateTo = findViewById(R.id.fieldToDate);
        fieldDateTo.setOnClickListener(v -> setDate2());

        TextView btnView = findViewById(R.id.btnView);
        btnView.setOnClickListener(this);

        webView = findViewById(R.id.webView);
        spinnerReports = findViewById(R.id.spinnerReports);
        progressBarSpinnerReports = findViewById(R.id.progressBarSpinnerReports);
    }

    @Override
    public void onClick(View v)
    {
        // Handles the View, back and expand buttons, which are registered with this activity as
        // their click listener.
        int viewId = v.getId();
        if (viewId == R.id.btnView)
        {
            loadWebView();
        } else if (viewId == R.id.btnBack)
        {
            onBackPressed();
        } else if (viewId == R.id.btnExpand)
        {
            if (viewExpanded)
            {
                contractView();
            } else
            {
                expandView();
            }
        }
    }

    private void setReportDetails(Report report)
    {
        // Hides the keyboard, stores the report id, then applies each date flag independently,
        // where 1 shows the field and any other value hides it.
        System.closeKeyboard(context);
        selectedReportId = report.getReportID();

        isFromDateVisible = report.getISFromDateVisible() == 1;
        if (isFromDateVisible)
        {
            tilFromDate.setVisibility(View.VISIBLE);
        } else
        {
            // Hiding a field resets its text to the date-format hint and clears its value, so a
            // date chosen for a previous report is not sent with this one.
            tilFromDate.setVisibility(View.GONE);
            fieldDateFrom.setText(R.string.text_date_format);
            fromDate = "";
            startDateMillis = 0;
        }

        isToDateVisible = report.getISToDateVisible() == 1;
        if (isToDateVisible)
        {
            tilToDate.setVisibility(View.VISIBLE);
        } else
        {
            tilToDate.setVisibility(View.GONE);
            fieldDateTo.setText(R.string.text_date_format);
            toDate = "";
            startDateMillis = 0;
        }
    }

    private void showLoadingReportsProgress()
    {
        spinnerReports.setVisibility(View.GONE);
        progressBarSpinnerReports.setVisibility(View.VISIBLE);
    }

    private void hideLoadingReportsProgress()
    {
        progressBarSpinnerReports.setVisibility(View.GONE);
        spinnerReports.setVisibility(View.VISIBLE);
    }

    private void loadWebView()
    {
        // Checks run in order, connection, selected report, from date, to date, and only the first
        // failing check is reported.
        if (NetworkUtils.isConnected(context))
        {
            if (selectedReportId != 0)
            {
                if (isFromDateVisible && (fromDate.isEmpty()))
                {
                    fieldDateFrom.setError("From Date is required");
                    Alerts.toast(context, "Please select from date");
                } else if (isToDateVisible && (toDate.isEmpty()))
                {
                    fieldDateTo.setError("To Date is required");
                    Alerts.toast(context, "Please select to date");
                } else
                {
                    // Dates for hidden fields are empty strings, so report 7 with no date fields
                    // yields type=7 with empty fromdate and todate parameters.
                    String url = "http://appviewer.example/Customized/Report.aspx?type=" + selectedReportId + "&AppID=quabelia.city.driver&userid=" + Storage.userStoreId(context) + "&fromdate=" + fromDate + "&todate=" + toDate;
                    showProgress(true);
                    webView.loadUrl(url);
                    // The report page is loaded with JavaScript enabled.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebChromeClient(new WebChromeClient()
                    {
                        @Override
                        public void onProgressChanged(WebView view, int progress)
                        {
                            // At full progress the overlay is hidden and the top panel is
                            // collapsed so the WebView gets the rest of the screen.
                            if (progress == 100)
                            {
                                showProgress(false);
                                contractView();
                            }
                        }
                    });
                    webView.loadUrl(url);
                }
            } else
            {
                Alerts.toast(context, "Please select report");
            }
        } else
        {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Opens a picker starting at today; on selection the day and zero-based month are formatted,
     * so day 5 with month index 2 becomes "05" and "03", and fromDate becomes year-03-05.
     */
    public void setDate1()
    {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
        {
            String iDay = String.valueOf(dayOfMonth);
            String iMonth = String.valueOf(monthOfYear + 1);
            String iYear = String.valueOf(year);
            if (iDay.length() < 2)
                iDay = "0" + iDay;
            if (iMonth.length() < 2)
                iMonth = "0" + iMonth;
            // The field shows the formatted-date resource, while fromDate keeps the yyyy-MM-dd
            // form used in the URL.
            fieldDateFrom.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
            fieldDateFrom.setError(null);
            fromDate = (iYear + "-" + iMonth + "-" + iDay);

            // Parsing fromDate back gives the chosen day at local midnight in millis for the
            // to-date minimum; on a parse failure startDateMillis keeps its previous value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date mDate;
            try
            {
                mDate = sdf.parse(fromDate);
                startDateMillis = mDate.getTime();
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Same formatting as setDate1 for the to date, but no millis are stored.
     */
    public void setDate2()
    {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) ->
        {
            String iDay = String.valueOf(dayOfMonth);
            String iMonth = String.valueOf(monthOfYear + 1);
            String iYear = String.valueOf(year);
            if (iDay.length() < 2)
                iDay = "0" + iDay;
            if (iMonth.length() < 2)
                iMonth = "0" + iMonth;
            fieldDateTo.setText(getString(R.string.str_formatted_date, iDay, iMonth, iYear));
            fieldDateTo.setError(null);
            toDate = (iYear + "-" + iMonth + "-" + iDay);
        }, mYear, mMonth, mDay);
        // With startDateMillis at 0 the minimum is the epoch start, so any usual date can be
        // picked when no from date is set.
        datePickerDialog.getDatePicker().setMinDate(startDateMillis);
        datePickerDialog.show();
    }

    /**
     * expandView and contractView keep layoutTop's visibility, viewExpanded and the button icon in
     * step, so the toggle in onClick stays correct.
     */
    private void expandView()
    {
        layoutTop.setVisibility(View.VISIBLE);
        viewExpanded = true;
        btnExpand.setImageResource(R.drawable.ic_contract_24dp);
    }

    private void contractView()
    {
        layoutTop.setVisibility(View.GONE);
        viewExpanded = false;
        btnExpand.setImageResource(R.drawable.ic_expand_24dp);
    }

    /**
     * Shows or hides the full-screen progress overlay used during both the list request and page
     * loading.
     */
    private void showProgress(boolean show)
    {
        if (show)
        {
            layoutProgress.setVisibility(View.VISIBLE);
        } else
        {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes through the shared transition helper.
        Transitions.finishActivity(context);
    }
}
