/*
 * Lists the store's customers in a searchable RecyclerView. init binds an adapter to the users
 * list, and getCustomers posts the store id, parses the returned JSON array into User objects
 * added to that list, and then notifies the adapter. The search menu feeds each query to the
 * adapter's filter. showProgress and showNoCustomers switch between the progress overlay and the
 * empty message, and each one hides the other when it shows.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.CustomerAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.User;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomersActivity extends AppCompatActivity {

    /**
     * Set in init, which runs from onCreate before the options menu is created, and the search
     * listeners call its filter.
     */
    private CustomerAdapter adapter;
    private Context context = this;
    private String TAG = CustomersActivity.class.getSimpleName();
    /**
     * Passed to the adapter in init and filled in place by getCustomers.
     */
    private ArrayList<User> users;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleChanger so that the chosen app language applies to
        // this screen's resources.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Customers");
        }

        RecyclerView listCustomers = findViewById(R.id.listCustomers);
        listCustomers.setLayoutManager(new LinearLayoutManager(context));

        users = new ArrayList<>();
        adapter = new CustomerAdapter(users);
        listCustomers.setAdapter(adapter);

        // Connectivity is checked twice: ConnectivityReceiver here gives a toast, while the
        // NetworkUtils check inside getCustomers shows a dialog.
        if (ConnectivityReceiver.isConnected()) {
            getCustomers();
        } else {
            Alerts.toast(context, "Network issue");
        }
    }

    private void getCustomers() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.APP_USER_URL,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getCustomers: response = " + response);

                        try {
                            // The body is expected to be a bare JSON array, unlike the other
                            // screens here, which wrap their data in an object with a status flag.
                            JSONArray arr = new JSONArray(response);
                            if (arr.length() > 0) {
                                // Each field is read with getString, so one object missing any key
                                // aborts the loop through JSONException. Users added before that
                                // object stay in the list, but notifyDataSetChanged is then
                                // skipped.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject = arr.getJSONObject(i);
                                    User user = new User();
                                    user.setId(jsonObject.getString("user_id"));
                                    user.setName(jsonObject.getString("user_fullname"));
                                    user.setPhone(jsonObject.getString("user_phone"));
                                    user.setEmail(jsonObject.getString("user_email"));
                                    user.setWallet(jsonObject.getString("wallet"));
                                    user.setRewards(jsonObject.getString("rewards"));
                                    user.setStatus(jsonObject.getString("status"));
                                    user.setUserCode(jsonObject.getString("user_code"));
                                    users.add(user);
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty array shows the no-customers message, which also hides
                                // the overlay again.
                                showNoCustomers(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCustomers: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Log.e(TAG, "getCustomers: " + error.toString());
                        Alerts.toast(context, error.toString());
                    }) {
                // Volley calls getParams to build the POST form body, and the store id is read
                // from Storage at send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));

                    Log.d(TAG, "getParams: getCustomers -> formData = " + formData);
                    return formData;
                }
            };

            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest);

        } else Alerts.dialogNoInternet(context);
    }

    /**
     * Showing the overlay hides the empty message. The two helpers call each other only with
     * false, so the recursion stops after one level.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoCustomers(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else layoutProgress.setVisibility(View.GONE);
    }

    private void showNoCustomers(boolean show) {
        TextView textNoCustomers = findViewById(R.id.textNoCustomers);
        if (show) {
            showProgress(false);
            textNoCustomers.setVisibility(View.VISIBLE);
        } else textNoCustomers.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The cast assumes the action_search item in the search menu uses the AppCompat SearchView
        // as its action view.
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Losing focus collapses the search field and clears the query, and the empty query then
        // reaches onQueryTextChange and through it the adapter's filter.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the default submit handling in place, and the filter runs
                // both on submit and on every text change.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shares the back key's exit.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishing goes through Transitions instead of super.onBackPressed.
        Transitions.finishActivity(context);
    }
}
