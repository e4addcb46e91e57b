/*
 * Fetches the current store's notifications as soon as the screen opens and shows them in a list,
 * or shows a no-data view when the server returns nothing usable. The request posts the store id
 * through Volley. The response is checked in stages: a valid response, a true responce flag and a
 * non-empty data array, and failing any stage ends in the no-data view. The two show helpers keep
 * the progress and no-data views from appearing together.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.NotificationAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Notification;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = NotificationActivity.class.getSimpleName();
    private LinearLayout layoutNoData;
    private RecyclerView listNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifications");
        }
        layoutNoData = findViewById(R.id.layoutNoData);
        // Starts with the no-data view hidden so it appears only after a request ends without
        // data.
        showNoData(false);
        listNotifications = findViewById(R.id.listNotifications);
        listNotifications.setLayoutManager(new LinearLayoutManager(context));

        // Loaded once, when the screen is created.
        getNotifications();
    }

    private void getNotifications() {
        if (NetworkUtils.isConnected(context)) {
            // The tag under which the request is queued.
            String tag_json_obj = "getNotifications";
            showProgress(true);

            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            Log.d(TAG, "getNotifications: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_NOTIFICATIONS, formData,
                    response -> {
                        showProgress(false);
                        final String json = response.toString();
                        Log.d(TAG, "getNotifications: json = " + json);

                        try {
                            // When the response fails this check, the no-data view is shown.
                            // Progress has already been hidden above.
                            if (NetworkUtils.isValidResponse(json)) {
                                JSONObject respObj = new JSONObject(json);
                                if (respObj.getBoolean("responce")) {
                                    JSONArray dataArr = respObj.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        Type type = new TypeToken<List<Notification>>() {
                                        }.getType();
                                        // Gson maps the data array of the response object to
                                        // Notification items, and a new adapter is created for
                                        // each successful load.
                                        ArrayList<Notification> notifications = new Gson().fromJson(response.getString("data"), type);
                                        NotificationAdapter notificationAdapter = new NotificationAdapter(notifications);
                                        listNotifications.setAdapter(notificationAdapter);
                                    } else {
                                        // An empty data array and a false flag both end in the
                                        // no-data view.
                                        Log.e(TAG, "getNotifications: No notifications found");
                                        showNoData(true);
                                    }
                                } else {
                                    Log.e(TAG, "getNotifications: False response from server");
                                    showNoData(true);
                                }
                            } else {
                                showNoData(true);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows the parser message in a toast and falls back to
                            // the no-data view.
                            Log.e(TAG, "getNotifications: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            showNoData(true);
                        }
                    }, error -> {
                // The error helper reports the failure, then the views switch from progress to
                // no-data.
                Alerts.handleVolleyError(error, "getNotifications", context);
                showProgress(false);
                showNoData(true);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Showing progress hides the no-data view, and showNoData(true) hides progress. Hiding calls
     * nothing back, so the two helpers cannot loop.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoData(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void showNoData(boolean show) {
        if (show) {
            showProgress(false);
            layoutNoData.setVisibility(View.VISIBLE);
        } else {
            layoutNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen through the transition helper instead of the default back handling.
        Transitions.finishActivity(context);
    }
}
