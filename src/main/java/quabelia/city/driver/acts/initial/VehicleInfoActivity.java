/*
 * Collects a driver's vehicle details. It loads the vehicle types into a horizontal single-choice
 * list, can prefill the form from the server, then validates the form and posts it. Two intent
 * extras steer it: "key_id" hides the toolbar, and the boolean "data" sets isFromHome and relabels
 * the submit button. When isFromHome is true, getVehicle runs only after getVehicleTypes has built
 * items, so the saved type can be marked in the list. A successful save marks the stored Store as
 * having a vehicle, then goes back or opens DriverKycActivity.
 */
package quabelia.city.driver.acts.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.adapters.driver.VehicleAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.models.UserVehicle;
import quabelia.city.driver.models.Vehicle;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfoActivity extends AppCompatActivity {

    private static final String TAG = VehicleInfoActivity.class.getSimpleName();
    private Context context = this;
    /**
     * Taken from the "data" extra. When true, the saved vehicle is fetched to prefill the form and
     * a successful save returns with onBackPressed instead of opening KYC.
     */
    private boolean isFromHome = false;

    //region Vehicle Views
    private RelativeLayout layoutParent;
    private RecyclerView listVehicleTypes;
    private VehicleAdapter adapter;
    /**
     * Rebuilt from each vehicle-types response; its indices are the adapter positions the click
     * handler receives.
     */
    private ArrayList<Vehicle> items;
    /**
     * Null until the user taps a type or getVehicle matches the saved type; updateVehicle won't
     * submit while it is null.
     */
    private Vehicle selectedVehicle;
    private TextInputEditText fieldBrand, fieldModel, fieldColor, fieldNumberPlate, fieldSeatCapacity;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        // The toolbar is visible by default and hidden only when key_id is present, as it is when
        // SplashActivity sends a driver here who has no vehicle.
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("key_id"))
            findViewById(R.id.layoutToolbar).setVisibility(View.GONE);

        TextView btnSubmit = findViewById(R.id.btnSubmit);
        // Only the presence of the extra changes the label. isFromHome takes the extra's value, so
        // data=false still relabels the button but skips prefilling.
        if (getIntent().hasExtra("data")) {
            isFromHome = getIntent().getBooleanExtra("data", false);
            btnSubmit.setText(getString(R.string.btn_submit));

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_manage_vehicle));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Vehicle
        layoutParent = findViewById(R.id.layoutParent);
        listVehicleTypes = findViewById(R.id.listVehicleTypes);
        RecyclerView.LayoutManager horizontalLayoutManager = new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false);
        listVehicleTypes.setLayoutManager(horizontalLayoutManager);
        listVehicleTypes.setItemAnimator(new DefaultItemAnimator());
        fieldBrand = findViewById(R.id.fieldBrand);
        fieldModel = findViewById(R.id.fieldModel);
        fieldColor = findViewById(R.id.fieldColor);
        fieldNumberPlate = findViewById(R.id.fieldNumberPlate);
        fieldSeatCapacity = findViewById(R.id.fieldNumberOfPassengers);
        // Starts the load chain: the types first, then the saved vehicle when isFromHome is true.
        getVehicleTypes();

        // Submit runs updateVehicle, which validates the form before any request is made.
        btnSubmit.setOnClickListener(view -> updateVehicle());
    }

    //region Vehicle Methods
    private void getVehicleTypes() {
        // The overlay shown here is hidden by every branch below except the isFromHome path, where
        // getVehicle hides it once its own request ends.
        showProgress(true);
        // A new Volley queue is made for this call, while updateVehicle uses the shared
        // AppController queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, BaseURL.URL_GET_VEHICLE_TYPES, response -> {
            Log.d(TAG, "getVehicleTypes: response = " + response);
            try {
                JSONObject respObj = new JSONObject(response);
                // A false status shows the server's message and leaves the list without an
                // adapter.
                if (respObj.getBoolean("status")) {
                    JSONArray dataArr = respObj.getJSONArray("result");
                    if (dataArr.length() > 0) {
                        items = new ArrayList<>();
                        for (int i = 0; i < dataArr.length(); i++) {
                            Vehicle item = new Vehicle();
                            JSONObject vehicleTypeObj = dataArr.getJSONObject(i);
                            item.setId(vehicleTypeObj.getString("id"));
                            item.setName(vehicleTypeObj.getString("name"));
                            item.setImage(vehicleTypeObj.getString("image"));
                            // Every type starts unselected; only a tap or the match in getVehicle
                            // marks one.
                            item.setSelected(false);
                            items.add(item);
                        }

                        adapter = new VehicleAdapter(items);
                        listVehicleTypes.setAdapter(adapter);
                        // Single choice: every item is cleared, the tapped one is set and the list
                        // is redrawn. Example: with three types, tapping position 2 after position
                        // 0 leaves only items[2] selected, and it becomes selectedVehicle.
                        adapter.setOnItemClickListener(position -> {
                            for (int i = 0; i < dataArr.length(); i++) {
                                items.get(i).setSelected(false);
                            }
                            items.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                            selectedVehicle = items.get(position);
                        });

                        // getVehicle has to come after the list is built so that its type match
                        // has items and an adapter to update.
                        if (isFromHome) {
                            getVehicle();
                        } else {
                            showProgress(false);
                        }
                    } else {
                        showProgress(false);
                        Log.e(TAG, "getVehicleTypes: Data array is empty");
                        // With no types, selectedVehicle stays null, so submitting can only show
                        // the select-a-type prompt.
                        Alerts.toast(context, "No Categories Found");
                    }
                } else {
                    showProgress(false);
                    Alerts.toast(context, respObj.getString("message"));
                }

            } catch (JSONException e) {
                showProgress(false);
                Log.e(TAG, "getVehicleTypes: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }

        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "getVehicleTypes", context);
        });

        queue.add(stringRequest);
    }

    /**
     * Posts store_id and reads element 0 of the "result" array. An empty array raises
     * JSONException, which only shows a toast and leaves the form blank.
     */
    private void getVehicle() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_VEHICLE, response -> {
            showProgress(false);
            Log.d(TAG, "getVehicle: response = " + response);
            try {
                JSONObject respObj = new JSONObject(response);
                if (respObj.getBoolean("status")) {
                    //Success
                    JSONObject vehicleObj = respObj.getJSONArray("result").getJSONObject(0);
                    UserVehicle userVehicle = new Gson().fromJson(vehicleObj.toString(), UserVehicle.class);

                    fieldBrand.setText(userVehicle.getBrand());
                    fieldModel.setText(userVehicle.getModel());
                    fieldColor.setText(userVehicle.getColor());
                    fieldNumberPlate.setText(userVehicle.getNumberPlate());
                    fieldSeatCapacity.setText(userVehicle.getSeatCapacity());

                    // The type id is read from the raw JSON, not from UserVehicle, and compared as
                    // a string with each Vehicle id. Example: ids "1", "2", "3" and
                    // vehicle_type_id "2" select items[1] and stop the loop. An id with no match
                    // selects nothing here.
                    String vehicleTypeId = vehicleObj.getString("vehicle_type_id");
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            if (vehicleTypeId.equals(items.get(i).getId())) {
                                items.get(i).setSelected(true);
                                selectedVehicle = items.get(i);
                                break;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The fetched vehicle is cached through Storage, the same way updateVehicle
                    // caches it after a save.
                    Storage.saveUserVehicle(context, userVehicle);
                } else {
                    //Failure
                    Alerts.toast(context, respObj.getString("message"));
                }


            } catch (JSONException e) {
                Log.e(TAG, "getVehicle: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }

        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "getVehicle", context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                Log.d(TAG, "getParams: getVehicle formData = " + formData);
                return formData;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Builds a UserVehicle from the five fields and the chosen type. It checks them in a fixed
     * order, so the snackbar names the first gap: type, brand, model, color, number plate, seat
     * capacity. Only isEmpty is tested, so a field of spaces passes. Example: a type picked, brand
     * "X" and model empty give "Provide vehicle model", even if later fields are empty too.
     */
    private void updateVehicle() {
        UserVehicle userVehicle = new UserVehicle();
        userVehicle.setBrand(Objects.requireNonNull(fieldBrand.getText()).toString());
        userVehicle.setModel(Objects.requireNonNull(fieldModel.getText()).toString());
        userVehicle.setColor(Objects.requireNonNull(fieldColor.getText()).toString());
        userVehicle.setNumberPlate(Objects.requireNonNull(fieldNumberPlate.getText()).toString());
        userVehicle.setSeatCapacity(Objects.requireNonNull(fieldSeatCapacity.getText()).toString());
        if (selectedVehicle != null) {
            userVehicle.setVehicleTypeId(selectedVehicle.getId());
            // The type image is not posted; it is kept on the UserVehicle so the copy saved
            // through Storage after success carries it.
            userVehicle.setVehicleTypeImage(selectedVehicle.getImage());
        }

        if (selectedVehicle != null &&
                !userVehicle.getBrand().isEmpty() &&
                !userVehicle.getModel().isEmpty() &&
                !userVehicle.getColor().isEmpty() &&
                !userVehicle.getNumberPlate().isEmpty() &&
                !userVehicle.getSeatCapacity().isEmpty()) {

            showProgress(true);
            //All fields are filled

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_USER_VEHICLE, response -> {
                showProgress(false);
                Log.d(TAG, "updateVehicle: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    // Only a true status updates the cached Store and vehicle and leaves the
                    // screen.
                    if (respObj.getBoolean("status")) {
                        //Success
                        Store store = Storage.userStore(context);
                        // Marking the cached Store lets SplashActivity's checkLoginState route
                        // this driver past the vehicle screen on a later launch.
                        store.setVehicleAdded(true);
                        Storage.saveUserStore(context, store);

                        Storage.saveUserVehicle(context, userVehicle);

                        // From home the save returns to the previous screen; otherwise onboarding
                        // continues to DriverKycActivity with the store id as key_id.
                        if (isFromHome) {
                            onBackPressed();
                        } else {
                            startActivity(new Intent(context, DriverKycActivity.class).putExtra("key_id", Storage.userStoreId(context)));
                        }
                        finish();
                    }
                    // The message toast runs for any parsed response; a refused save keeps the
                    // screen open with what was entered.
                    Alerts.toast(context, respObj.getString("message"));
                } catch (JSONException e) {
                    Log.e(TAG, "updateVehicle: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "updateVehicle", context, true);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    // selectedVehicle is read again when the body is built; the validation above
                    // only let the request through while it was non-null.
                    formData.put("vehicle_type_id", selectedVehicle.getId());
                    formData.put("brand", userVehicle.getBrand());
                    formData.put("model", userVehicle.getModel());
                    formData.put("color", userVehicle.getColor());
                    formData.put("number_plate", userVehicle.getNumberPlate());
                    formData.put("seat_capacity", userVehicle.getSeatCapacity());

                    Log.d(TAG, "getParams: updateVehicle formData = " + formData);
                    return formData;
                }
            };
            // Unlike the two loads, the save goes through the shared AppController queue.
            AppController.getInstance().addToRequestQueue(stringRequest);

        } else {
            if (selectedVehicle == null) {
                Alerts.snackBar(layoutParent, "Please select a vehicle type");
            } else if (userVehicle.getBrand().isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide vehicle brand");
            } else if (userVehicle.getModel().isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide vehicle model");
            } else if (userVehicle.getColor().isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide vehicle color");
            } else if (userVehicle.getNumberPlate().isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide vehicle number plate");
            } else {
                Alerts.snackBar(layoutParent, "Provide seat capacity");
            }
        }
    }
    //endregion


    private void showProgress(boolean show) {
        // Used around every request; GONE rather than INVISIBLE also takes the overlay out of the
        // layout.
        if (show) {
            findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutProgress).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
