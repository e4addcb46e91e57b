/*
 * Lets the user ask for a password-recovery email by sending one email address to
 * BaseURL.FORGOT_URL. A send tap reaches proceedToSend, which checks the address and the network
 * and then queues a Volley POST through AppController. While that POST is pending, showProgress
 * swaps the send button for a spinner. Both callbacks swap it back: the success callback toasts
 * the server's "error" text and closes the screen only when "responce" is true. The error callback
 * toasts only on a timeout or a missing connection.
 */
package quabelia.city.driver.acts.initial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.Validation;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class ForgotActivity extends AppCompatActivity {

    private static String TAG = ForgotActivity.class.getSimpleName();
    private Context context = this;

    private RelativeLayout layoutParent;
    private TextInputEditText fieldEmail;
    private TextView btnSend;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the locale chosen through LocaleChanger applies before any
        // resource is loaded.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.hideStatusBar(context);
        setContentView(R.layout.activity_forgot);
        // Must run after setContentView, because findViewById needs the inflated layout.
        init();
    }

    private void init() {
        layoutParent = findViewById(R.id.layoutParent);
        btnSend = findViewById(R.id.btnSend);
        fieldEmail = findViewById(R.id.fieldEmail);
    }

    /**
     * Takes a View to match the click-handler signature; the view itself is unused.
     */
    public void onSendClick(View view) {
        proceedToSend();
    }

    private void proceedToSend() {
        // requireNonNull throws a NullPointerException if the field returns null text instead of
        // an empty one.
        String email = Objects.requireNonNull(fieldEmail.getText()).toString();
        if (Validation.email(email)) {
            if (NetworkUtils.isConnected(context)) {
                showProgress(true);
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                // Both callbacks run later, on the response, and each first calls
                // showProgress(false) so the button comes back on either path.
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.FORGOT_URL, params, response -> {
                    showProgress(false);
                    Log.d(TAG, "proceedToSend: " + response.toString());
                    try {
                        // getBoolean and getString throw JSONException if a key is missing; the
                        // catch below then toasts the exception message instead. The "error" text
                        // is toasted whether status is true or false.
                        boolean status = response.getBoolean("responce");
                        String error = response.getString("error");
                        Alerts.toast(context, error);
                        if (status) {
                            Transitions.finishActivity(context);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
                    showProgress(false);
                    VolleyLog.e(TAG, "Error: " + error.getMessage());
                    // Any other Volley error hides the spinner but shows no message.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "sendRequest");
            } else {
                Alerts.dialogNoInternet(context);
            }
        } else {
            fieldEmail.setError("Invalid email");
            fieldEmail.requestFocus();
        }
    }

    private void showProgress(boolean enable) {
        // The spinner is looked up on every call rather than stored in init.
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (enable) {
            layoutParent.clearFocus();
            System.closeKeyboard(context);
            // Hiding the button while the request is pending stops a second tap from queuing a
            // duplicate request.
            btnSend.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit call as a successful send, not super.onBackPressed.
        Transitions.finishActivity(context);
    }
}
