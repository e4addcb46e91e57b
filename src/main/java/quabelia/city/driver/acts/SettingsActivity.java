/*
 * Lets a store owner edit store settings on an in-memory Store copy loaded from Storage, and
 * uploads them on request. Switch listeners and four small dialogs all change that shared `store`
 * field; a dialog's dismiss listener sets its switch back to the store flag, so cancelling a
 * dialog turns the switch off again. updateSetting sends the current values as multipart text
 * parts through Retrofit. Only a response with a true `status` writes the copy back with
 * Storage.saveUserStore. onBackPressed compares the Gson JSON of the copy with a fresh load from
 * Storage and asks before discarding unsaved edits.
 */
package quabelia.city.driver.acts;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.ProgressDialog;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Set to the activity itself in the constructor, so lambdas and dialogs can use it as their
     * Context.
     */
    private Context context;

    /**
     * Working copy of the settings that every listener edits. It is persisted only after the
     * server confirms an update, and onBackPressed compares it against the stored version.
     */
    private Store store;

    // Views
    private ProgressDialog progressDialog;
    /**
     * Feature switches whose "on" state needs extra values. Checking one opens a dialog instead of
     * setting the flag, and the flag becomes true only when that dialog saves.
     */
    private Switch switchDeliveryCharge, switchDeliverySchedule, switchRewards, switchUpi;
    /**
     * Edit buttons that reopen each feature's dialog. They are visible only while the matching
     * store flag is on, and the save and switch-off paths keep them in step.
     */
    private ImageView btnDeliveryCharge, btnDeliverySchedule, btnRewards, btnUpi;

    /**
     * Runs before onCreate, but only stores a reference to this, so no view or Storage access
     * happens here.
     */
    public SettingsActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_settings);
        init();
    }

    /**
     * Loads the store first, because every visibility check and switch state below reads flags
     * from it. Then it wires each switch and button to update the store copy directly.
     */
    private void init() {
        store = Storage.userStore(context);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");
        progressDialog.setCancelable(false);

        // The rewards row is always hidden, although its switch, button and dialog are still wired
        // below.
        findViewById(R.id.layoutEnableRewards).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, but the result is still null-checked before
        // enabling the up arrow, which onOptionsItemSelected routes to onBackPressed.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnDeliveryCharge = findViewById(R.id.btnDeliveryCharge);
        btnDeliveryCharge.setOnClickListener(v -> showDeliveryChargeDialog());
        // The edit button starts hidden when the feature is off and reappears only after a
        // successful save in its dialog.
        if (!store.isDeliveryChargeOn()) {
            btnDeliveryCharge.setVisibility(View.GONE);
        }

        btnDeliverySchedule = findViewById(R.id.btnDeliverySchedule);
        btnDeliverySchedule.setOnClickListener(v -> showDeliveryScheduleDialog());
        if (!store.isDeliveryScheduleOn()) {
            btnDeliverySchedule.setVisibility(View.GONE);
        }

        btnRewards = findViewById(R.id.btnRewards);
        btnRewards.setOnClickListener(v -> showRewardsDialog());
        if (!store.isRewardsOn()) {
            btnRewards.setVisibility(View.GONE);
        }

        btnUpi = findViewById(R.id.btnUpi);
        btnUpi.setOnClickListener(v -> showUpiDialog());
        if (!store.isUpiPayment()) {
            btnUpi.setVisibility(View.GONE);
        }

        switchDeliveryCharge = findViewById(R.id.switchDeliveryCharge);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // open the dialog on screen start.
        switchDeliveryCharge.setChecked(store.isDeliveryChargeOn());
        // Unchecking resets the values to "0" so the request carries no stale charge. Unchecking
        // also happens when a cancelled dialog's dismiss listener calls setChecked(false), which
        // re-enters this branch.
        switchDeliveryCharge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                showDeliveryChargeDialog();
            } else {
                store.setDeliveryChargeOn(false);
                store.setDeliveryCharge("0");
                store.setMinOrderAmount("0");
                btnDeliveryCharge.setVisibility(View.GONE);
            }
        });

        switchDeliverySchedule = findViewById(R.id.switchDeliverySchedule);
        switchDeliverySchedule.setChecked(store.isDeliveryScheduleOn());
        switchDeliverySchedule.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                showDeliveryScheduleDialog();
            } else {
                store.setDeliveryScheduleOn(false);
                // Turning the schedule off restores fixed default hours of 06:00:00 to 22:00:00
                // instead of clearing them.
                store.setOpeningTime("06:00:00");
                store.setClosingTime("22:00:00");
                btnDeliverySchedule.setVisibility(View.GONE);
            }
        });

        switchRewards = findViewById(R.id.switchRewards);
        switchRewards.setChecked(store.isRewardsOn());
        switchRewards.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                showRewardsDialog();
            } else {
                store.setRewardsOn(false);
                // Reward value is reset to "0" when rewards are switched off.
                store.setRewards("0");
                btnRewards.setVisibility(View.GONE);
            }
        });

        switchUpi = findViewById(R.id.switchUpi);
        switchUpi.setChecked(store.isUpiPayment());
        switchUpi.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                showUpiDialog();
            } else {
                store.setUpiPayment(false);
                // Turning UPI off clears the id to an empty string, and that empty value is what
                // the update request then sends.
                store.setUpiId("");
                btnUpi.setVisibility(View.GONE);
            }
        });

        Switch switchPayment = findViewById(R.id.switchPayment);
        // Payment-type settings are kept as the strings "1" and "0" rather than booleans, and are
        // compared with equals("1").
        boolean payment = store.getOnlinePayment().equals("1");
        switchPayment.setChecked(payment);
        switchPayment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                // The flag is set to "1" before the user confirms. CANCEL unchecks the switch,
                // which re-runs this listener with false and writes "0" back. TURN ON only closes
                // the alert.
                store.setOnlinePayment("1");
                new AlertDialog.Builder(context).setCancelable(false)
                        .setMessage("You will incurred online payment charges per transaction as per gateway provider policies.")
                        .setPositiveButton("TURN ON", (dialog, which) -> dialog.dismiss())
                        .setNegativeButton("CANCEL", (dialog, which) -> switchPayment.setChecked(false)).show();
            }
            else {
                store.setOnlinePayment("0");
            }
        });

        Switch switchWallet = findViewById(R.id.switchWallet);
        boolean wallet = store.getWalletPayment().equals("1");
        switchWallet.setChecked(wallet);
        // Plain toggle with no dialog: writes "1" or "0" straight into the store copy.
        switchWallet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                store.setWalletPayment("1");
            }
            else {
                store.setWalletPayment("0");
            }
        });

        Switch switchInventory = findViewById(R.id.switchInventory);
        boolean inventory = store.getInventory().equals("1");
        switchInventory.setChecked(inventory);
        // Same plain "1"/"0" toggle pattern, for inventory.
        switchInventory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                store.setInventory("1");
            }
            else {
                store.setInventory("0");
            }
        });

        Switch switchSameDay = findViewById(R.id.switchSameDay);
        boolean sameDayDelivery = store.getAcceptSameDayDeliveryRequest().equals("1");
        switchSameDay.setChecked(sameDayDelivery);
        // Same plain toggle, for accepting same-day requests.
        switchSameDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                store.setAcceptSameDayDeliveryRequest("1");
            }
            else {
                store.setAcceptSameDayDeliveryRequest("0");
            }
        });

        Switch switchHomeDelivery = findViewById(R.id.switchHomeDelivery);
        boolean homeDelivery = store.getHomeDeliveryStatus().equals("1");
        switchHomeDelivery.setChecked(homeDelivery);
        // Same plain toggle, for home delivery status.
        switchHomeDelivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                store.setHomeDeliveryStatus("1");
            }
            else {
                store.setHomeDeliveryStatus("0");
            }
        });

        TextView textDeliveryCharge = findViewById(R.id.textDeliveryCharge);
        TextView textDeliverySchedule = findViewById(R.id.textDeliverySchedule);
        TextView textSameDay = findViewById(R.id.textSameDay);

        // In service mode the home delivery and inventory rows are hidden. Their switches still
        // hold the stored values, and those values are still sent by updateSetting. Three labels
        // are swapped for service wording.
        if (Storage.isService(context)) {
            findViewById(R.id.layoutHomeDelivery).setVisibility(View.GONE);
            findViewById(R.id.layoutInventory).setVisibility(View.GONE);

            textDeliveryCharge.setText(getString(R.string.service_charge));
            textDeliverySchedule.setText(getString(R.string.custom_service_schdl));
            textSameDay.setText(getString(R.string.accept_same_service));
        }
    }

    /**
     * Opens the charge and minimum-amount dialog, either from the switch being checked or from the
     * edit button. A save sets the flag on; any other way of closing leaves the flag as it was.
     */
    private void showDeliveryChargeDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delivery_charge);
        // The window is non-null after setContentView, and requireNonNull fails fast if it is not
        // before the size is changed.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextInputLayout tilDeliveryCharge = dialog.findViewById(R.id.tilDeliveryCharge);
        TextInputLayout tilMinOrderAmount = dialog.findViewById(R.id.tilMinOrderAmount);

        // Only the hints change in service mode; the same store fields are written.
        if (Storage.isService(context)) {
            tilDeliveryCharge.setHint(getString(R.string.field_service_chrg));
            tilMinOrderAmount.setHint(getString(R.string.field_min_service_amnt));
        }

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextInputEditText fieldDeliveryCharge = dialog.findViewById(R.id.fieldDeliveryCharge);
        TextInputEditText fieldMinOrderAmount = dialog.findViewById(R.id.fieldMinOrderAmount);
        // Pre-fills the current values so that editing an enabled feature starts from what is
        // stored.
        fieldDeliveryCharge.setText(store.getDeliveryCharge());
        fieldMinOrderAmount.setText(store.getMinOrderAmount());
        // Both fields must be non-empty; no numeric check is made here. If both are empty, only
        // the charge field gets the error, because it is checked first. For example, charge ""
        // with minimum "100" puts the focus and the error on the charge field.
        btnSave.setOnClickListener(v -> {
            String deliveryCharge = Objects.requireNonNull(fieldDeliveryCharge.getText()).toString();
            String minOrderAmount = Objects.requireNonNull(fieldMinOrderAmount.getText()).toString();
            if(!(deliveryCharge.isEmpty() || minOrderAmount.isEmpty())) {
                store.setDeliveryCharge(deliveryCharge);
                store.setMinOrderAmount(minOrderAmount);
                store.setDeliveryChargeOn(true);
                btnDeliveryCharge.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else {
                if(deliveryCharge.isEmpty()) {
                    fieldDeliveryCharge.requestFocus();
                    fieldDeliveryCharge.setError("This field can't be empty");
                } else {
                    fieldMinOrderAmount.requestFocus();
                    fieldMinOrderAmount.setError("This field can't be empty");
                }
            }
        });
        // Syncs the switch with the flag on every dismissal. If the switch was just turned on and
        // the user backs out, the flag is still false, so setChecked(false) fires the switch's off
        // branch and resets the values.
        dialog.setOnDismissListener(dialogInterface -> {
            switchDeliveryCharge.setChecked(store.isDeliveryChargeOn());
        });
    }

    /**
     * Opens the UPI id dialog from the switch or the edit button. It follows the same
     * save-then-sync-on-dismiss pattern as the delivery charge dialog.
     */
    private void showUpiDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upi_setting);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextInputEditText fieldUpi = dialog.findViewById(R.id.fieldUpi);

        fieldUpi.setText(store.getUpiId());
        btnSave.setOnClickListener(v -> {
            String upiId = Objects.requireNonNull(fieldUpi.getText()).toString();
            // Accepts ids that contain "@" and are longer than 4 characters. For example, "ab@c"
            // (length 4) gets "Invalid UPI ID", while "ab@cd" is saved. An empty field gets the
            // separate "Enter UPI ID" message.
            if(!upiId.isEmpty() && upiId.contains("@") && upiId.length() > 4) {
                store.setUpiId(upiId);
                store.setUpiPayment(true);
                btnUpi.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else {
                fieldUpi.requestFocus();
                if (upiId.isEmpty()) {
                    fieldUpi.setError("Enter UPI ID");
                } else {
                    fieldUpi.setError("Invalid UPI ID");
                }
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            switchUpi.setChecked(store.isUpiPayment());
        });
    }

    /**
     * Opens the opening-time, closing-time and slot-interval dialog. Times come only from time
     * pickers; the interval is typed.
     */
    private void showDeliveryScheduleDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delivery_schedule);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextInputEditText fieldOpeningTime = dialog.findViewById(R.id.fieldOpeningTime);
        TextInputEditText fieldClosingTime = dialog.findViewById(R.id.fieldClosingTime);
        TextInputEditText fieldInterval = dialog.findViewById(R.id.fieldInterval);

        // Fields are pre-filled only when the stored value is non-null and non-empty. Otherwise
        // the layout's default text stays, and the save check compares against that text as the
        // "not chosen" marker.
        String mOpeningTime = store.getOpeningTime();
        if (mOpeningTime != null && !mOpeningTime.isEmpty()) fieldOpeningTime.setText(mOpeningTime);
        String mClosingTime = store.getClosingTime();
        if (mClosingTime != null && !mClosingTime.isEmpty()) fieldClosingTime.setText(mClosingTime);
        String mInterval = store.getTimeSlot();
        if (mInterval != null && !mInterval.isEmpty()) fieldInterval.setText(mInterval);

        fieldOpeningTime.setOnClickListener(v -> {
            // The picker opens at the current device time in 24-hour mode, not at the value
            // already in the field.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker = new TimePickerDialog(context, (timePicker, selectedHour, selectedMinute) -> {
                // Formats the pick as zero-padded HH:mm with seconds fixed at 00. For example,
                // hour 9 and minute 5 become "09:05:00", matching the format of the defaults set
                // when the schedule is turned off.
                fieldOpeningTime.setText((new DecimalFormat("00").format(selectedHour)) + ":" + (new DecimalFormat("00").format(selectedMinute)) + ":00");
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        });

        fieldClosingTime.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker = new TimePickerDialog(context, (timePicker, selectedHour, selectedMinute) -> {
                fieldClosingTime.setText((new DecimalFormat("00").format(selectedHour)) + ":" + (new DecimalFormat("00").format(selectedMinute)) + ":00");
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        });

        btnSave.setOnClickListener(v -> {
            String openingTime = Objects.requireNonNull(fieldOpeningTime.getText()).toString();
            String closingTime = Objects.requireNonNull(fieldClosingTime.getText()).toString();
            String interval = Objects.requireNonNull(fieldInterval.getText()).toString();

            // A time counts as missing only while it still equals the R.string.text_slct_time
            // placeholder. The order of the three checks decides which single message is shown.
            // The interval only needs to be non-empty.
            if(!(openingTime.equals(context.getString(R.string.text_slct_time)) || closingTime.equals(context.getString(R.string.text_slct_time)) || interval.isEmpty())) {
                store.setOpeningTime(openingTime);
                store.setClosingTime(closingTime);
                store.setTimeSlot(interval);
                store.setDeliveryScheduleOn(true);

                btnDeliverySchedule.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else {
                if(openingTime.equals(context.getString(R.string.text_slct_time))) {
                    Alerts.toast(context, "Please select opening time");
                } else if(closingTime.equals(context.getString(R.string.text_slct_time))) {
                    Alerts.toast(context, "Please select closing time");
                } else {
                    fieldInterval.requestFocus();
                    fieldInterval.setError("Please provide interval time");
                }
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            switchDeliverySchedule.setChecked(store.isDeliveryScheduleOn());
        });
    }

    /**
     * Opens the reward value dialog. A non-empty entry is saved and turns rewards on.
     */
    private void showRewardsDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rewards);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        TextInputEditText fieldRewards = dialog.findViewById(R.id.fieldRewards);

        String mRewards = store.getRewards();
        if (mRewards != null && !mRewards.isEmpty()) fieldRewards.setText(mRewards);
        btnSave.setOnClickListener(v -> {
            String rewards = Objects.requireNonNull(fieldRewards.getText()).toString();
            if(!rewards.isEmpty()) {
                store.setRewards(rewards);
                store.setRewardsOn(true);
                btnRewards.setVisibility(View.VISIBLE);
                dialog.dismiss();
            } else {
                fieldRewards.requestFocus();
                fieldRewards.setError("Reward value required");
            }
        });
        dialog.setOnDismissListener(dialogInterface -> {
            switchRewards.setChecked(store.isRewardsOn());
        });
    }

    /**
     * Uploads the current store copy. The View argument is not used. Local storage is updated only
     * after the server answers with status true, so a failed call leaves the saved settings
     * unchanged.
     */
    public void updateSetting(View view) {
        // Without a connection nothing is sent and a no-internet dialog is shown instead.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // Each value is wrapped as a text/plain multipart part, using the MediaType-first
            // RequestBody.create overload.
            RequestBody storeId = RequestBody.create(MediaType.parse("text/plain"), store.getId());
            RequestBody storeNamePart = RequestBody.create(MediaType.parse("text/plain"), store.getStoreName());
            RequestBody contactNamePart = RequestBody.create(MediaType.parse("text/plain"), store.getContactName());
            RequestBody addressPart = RequestBody.create(MediaType.parse("text/plain"), store.getAddress());
            RequestBody zipCodePart = RequestBody.create(MediaType.parse("text/plain"), store.getZipCode());
            RequestBody mobilePart = RequestBody.create(MediaType.parse("text/plain"), store.getMobile());
            RequestBody emailPart = RequestBody.create(MediaType.parse("text/plain"), store.getEmail());
            RequestBody paymentPart = RequestBody.create(MediaType.parse("text/plain"), store.getOnlinePayment());
            RequestBody walletPart = RequestBody.create(MediaType.parse("text/plain"), store.getWalletPayment());
            RequestBody inventoryPart = RequestBody.create(MediaType.parse("text/plain"), store.getInventory());
            RequestBody sameDayDeliveryPart = RequestBody.create(MediaType.parse("text/plain"), store.getAcceptSameDayDeliveryRequest());
            RequestBody deliveryChargePart = RequestBody.create(MediaType.parse("text/plain"), store.getDeliveryCharge());
            RequestBody minOrderAmountPart = RequestBody.create(MediaType.parse("text/plain"), store.getMinOrderAmount());
            RequestBody openingTimePart = RequestBody.create(MediaType.parse("text/plain"), store.getOpeningTime());
            RequestBody closingTimePart = RequestBody.create(MediaType.parse("text/plain"), store.getClosingTime());
            RequestBody timeSlotPart = RequestBody.create(MediaType.parse("text/plain"), store.getTimeSlot());
            RequestBody upiIdPart = RequestBody.create(MediaType.parse("text/plain"), store.getUpiId());
            RequestBody homeDeliveryPart = RequestBody.create(MediaType.parse("text/plain"), store.getHomeDeliveryStatus());

            // Keys are the form field names sent to the server. The store name goes under
            // user_fullname and the contact name under user_name. The on/off flags for charge,
            // schedule, rewards and UPI are not sent; turning a feature off reaches the server
            // only through its reset values, such as "0" or an empty UPI id.
            Map<String, RequestBody> partMap = new HashMap<>();
            partMap.put("user_id", storeId);
            partMap.put("user_fullname", storeNamePart);
            partMap.put("user_name", contactNamePart);
            partMap.put("address", addressPart);
            partMap.put("pincode", zipCodePart);
            partMap.put("user_phone", mobilePart);
            partMap.put("user_email", emailPart);
            partMap.put("onlinepayment", paymentPart);
            partMap.put("walletpayment", walletPart);
            partMap.put("updateinventory", inventoryPart);
            partMap.put("deliverycharge", deliveryChargePart);
            partMap.put("minorderamount", minOrderAmountPart);
            partMap.put("opening_time", openingTimePart);
            partMap.put("closing_time", closingTimePart);
            partMap.put("time_slot", timeSlotPart);
            partMap.put("accept_sameday_delivery", sameDayDeliveryPart);
            partMap.put("upi_id", upiIdPart);
            partMap.put("home_deilvery", homeDeliveryPart);
            Log.d(TAG, "updateProfile: params = " + partMap.toString());
            Gson gson = new GsonBuilder().setLenient().create();
            // The Retrofit client is built fresh on every call. The reply is read as a raw
            // ResponseBody, so it bypasses the Gson converter and is parsed by hand in onResponse.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseURL.URL_BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
            PostDataService postDataService = retrofit.create(PostDataService.class);
            Call<ResponseBody> call = postDataService.updateProfile(partMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    showProgress(false);
                    if(response.body() != null) {
                        try {
                            // string() reads the body once and can throw IOException, which the
                            // outer catch handles.
                            String json = response.body().string();
                            Log.d(TAG, "onResponse: updateProfile -> json = " + json);
                            try {
                                JSONObject respObj = new JSONObject(json);
                                boolean status = respObj.getBoolean("status");
                                // On success the edited copy becomes the stored one, so a later
                                // back press finds no difference and exits without asking.
                                if(status) {
                                    Storage.saveUserStore(context, store);
                                    Alerts.toast(context, "Saved Successfully");
                                } else {
                                    // A false status leaves local storage untouched and shows the
                                    // server's message field.
                                    Alerts.toast(context, respObj.getString("message"));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "doInBackground: updateProfile -> " + e.getMessage());
                                Alerts.toast(context, "doInBackground: updateProfile -> " + e.getMessage());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: updateProfile -> " + e.getMessage());
                            Alerts.toast(context, "onResponse: updateProfile -> " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "onResponse: updateProfile -> response.body is null");
                        Alerts.toast(context, "updateProfile -> response.body is null");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showProgress(false);
                    Log.e(TAG,"onFailure: updateProfile -> " + t.getMessage());
                    Alerts.toast(context, "onFailure: updateProfile -> " + t.getMessage());
                }
            });
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Before showing the modal progress dialog, this clears focus and closes the keyboard so that
     * no input stays active behind it.
     */
    private void showProgress(boolean show) {
        if(show) {
            findViewById(R.id.layoutParent).clearFocus();
            quabelia.city.driver.utils.System.closeKeyboard(context);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same discard prompt as
        // the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes are detected by comparing Gson JSON of the edited copy with a fresh
        // Storage load. For example, switching wallet on and then off leaves "0" as before, so the
        // strings match and no prompt appears.
        String settingChanged = new GsonBuilder().create().toJson(store);
        String settingSaved = new GsonBuilder().create().toJson(Storage.userStore(context));
        if(!settingChanged.equals(settingSaved)) {
            new AlertDialog.Builder(context).setMessage("Discard changes?")
                    .setPositiveButton("DISCARD", (dialog, which) -> {
                        // Discarding only finishes the activity. The edits lived only in the
                        // in-memory copy, and Storage still holds the last confirmed values.
                        Transitions.finishActivity(context);
                    }).setNegativeButton("CANCEL", (dialog, which) -> {
                dialog.dismiss();
            }).show();
        } else {
            Transitions.finishActivity(context);
        }
    }
}
