/*
 * Shows a titled page whose HTML text is fetched from a URL passed in the launching intent. init
 * reads the title and URL extras and, only when an action bar exists, calls getData. getData posts
 * the request through the shared app queue, toggles the progress overlay and renders the first
 * returned entry. Both the back key and the home button finish the screen via Transitions.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Support;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = CommonActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("key_title"));

            // The fetch sits inside the action-bar check, so with no action bar no request is
            // sent.
            getData(getIntent().getStringExtra("key_url"));
        }
    }

    private void getData(String url) {
        // When offline, the request is skipped and the no-internet dialog is shown instead of the
        // progress overlay.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        // The overlay is hidden first, so it clears even when the parsing below
                        // throws.
                        showProgress(false);
                        Log.d(TAG, "getData: response = " + response);

                        try {
                            JSONObject respObj = new JSONObject(response);
                            // A false status leaves the text view empty with no alert, and a
                            // missing key throws into the catch below.
                            boolean status = respObj.getBoolean("responce");

                            if (status) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<Support>>() {
                                }.getType();
                                // Only the first entry is used; an empty "data" shows nothing.
                                ArrayList<Support> supports = gson.fromJson(respObj.getString("data"), listType);
                                if (!supports.isEmpty()) {
                                    String desc = supports.get(0).getPg_descri();
                                    String title = supports.get(0).getPg_title();

                                    TextView textCommon = findViewById(R.id.textCommon);
                                    // Html.fromHtml renders the page description's markup as
                                    // styled text.
                                    textCommon.setText(Html.fromHtml(desc));
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged and shown as a toast, and by this point the
                            // progress overlay is already hidden.
                            Log.e(TAG, "getData: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // Network or server errors also clear the overlay and show the error text
                        // in a toast.
                        showProgress(false);
                        Log.e(TAG, "getData: " + error.toString());
                        Alerts.toast(context, error.toString());
                    });

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest);

        } else Alerts.dialogNoInternet(context);
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) layoutProgress.setVisibility(View.VISIBLE);
        else layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and is routed to the same exit as the
        // back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is fully handled by Transitions.finishActivity, and super.onBackPressed is not
        // called.
        Transitions.finishActivity(context);
    }
}
