package quabelia.city.driver.acts;

import android.content.Context;
import android.content.Intent;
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
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public class PromotionActivity extends AppCompatActivity
{
    private Context context = PromotionActivity.this;
    private String TAG = PromotionActivity.class.getSimpleName();
    private RelativeLayout layoutOption;
    private TextInputEditText fieldDesc, fieldTitle;
    /**
     * Intent extra "type"; it may be null, in which case the title is "Promotion" and null is
     * passed as the type parameter and to HistoryActivity.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        init();
    }

    private void init()
    {
        type = getIntent().getStringExtra("type");
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (type != null && type.equals("coupon"))
        {
            toolbar.setTitle("Share Coupon");
        } else
        {
            toolbar.setTitle("Promotion");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutOption = findViewById(R.id.layoutOption);

        fieldTitle = findViewById(R.id.fieldTitle);
        fieldDesc = findViewById(R.id.fieldDesc);

        if (type != null && type.equals("coupon"))
        {
            // For coupons the "data" extra holds a Coupon as JSON, parsed with Gson; a value of 50
            // produces the title "₹50 off on your next shopping" and a description containing the
            // code.
            Coupon coupon = new Gson().fromJson(getIntent().getStringExtra("data"), Coupon.class);
            fieldTitle.setText("\u20b9" + coupon.getValue() + " off on your next shopping");
            fieldDesc.setText("Use Code:" + coupon.getCode() + " on your next shopping to avail \u20b9" + coupon.getValue() + " discount.");
        }

        // The options panel starts hidden until share succeeds in validating.
        showOptions(false);
    }

    /**
     * Public with a View parameter so the layout can bind it as a click handler; the title is
     * checked first, and only the first empty field is flagged and focused.
     */
    public void share(View view)
    {
        String title = Objects.requireNonNull(fieldTitle.getText()).toString();
        String desc = Objects.requireNonNull(fieldDesc.getText()).toString();

        if (title.isEmpty())
        {
            fieldTitle.setError("Title required");
            fieldTitle.requestFocus();
        } else if (desc.isEmpty())
        {
            fieldDesc.setError("Description required");
            fieldDesc.requestFocus();
        } else
        {
            showOptions(true);
        }
    }

    private void showOptions(boolean show)
    {
        if (show)
        {
            System.closeKeyboard(context);
            layoutOption.setVisibility(View.VISIBLE);
        } else
        {
            layoutOption.setVisibility(View.GONE);
        }
    }

    /**
     * The four share options differ only in the request_for label passed to addPromotion.
     */
    public void shareWithContact(View view)
    {
        addPromotion("contact");
    }

    public void shareWithCustomer(View view)
    {
        addPromotion("for customer");
    }

    public void shareWithCompanyCustomer(View view)
    {
        addPromotion("for acme customer");
    }

    public void shareWithPotentialCustomer(View view)
    {
        addPromotion("for potential customer");
    }

    /**
     * Also called with null from the success callback; it hides the options panel before opening
     * HistoryActivity with the current type.
     */
    public void showHistory(View view)
    {
        showOptions(false);
        startActivity(new Intent(context, HistoryActivity.class).putExtra("type", type));
        Transitions.startActivity(context);
    }

    private void addPromotion(String requestFor)
    {
        if (NetworkUtils.isConnected(context))
        {
            String title = Objects.requireNonNull(fieldTitle.getText()).toString();
            String desc = Objects.requireNonNull(fieldDesc.getText()).toString();

            // The contact branch sends nothing to the server and shows no overlay; it only hands
            // plain text to the system chooser.
            if (requestFor.equals("contact"))
            {
                String body = title + "\n" + desc + "\n\nStore Code:" + Storage.userStore(context).getStoreCode() + "\nApp Link:https://partner-app.example/download";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, "Select one"));
            } else
            {
                // Other labels post store id, title, description, label and type, using the
                // parameter keys exactly as written.
                showProgress(true);
                Map<String, String> params = new HashMap<>();
                params.put("store_id", Storage.userStoreId(context));
                params.put("title", title);
                params.put("descsription", desc);
                params.put("request_for", requestFor);
                params.put("type", type);

                Log.d(TAG, "addPromotion: params = " + params);
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_ADD_PROMOTION_REQUEST, params, response ->
                {

                    showProgress(false);
                    Log.d(TAG, "addPromotion: response = " + response.toString());
                    try
                    {
                        // On a true "response" flag the form is cleared and the history screen
                        // opens; otherwise the server's "msg" is toasted.
                        if (response.getBoolean("response"))
                        {
                            fieldTitle.setText("");
                            fieldDesc.setText("");

                            fieldTitle.clearFocus();
                            fieldDesc.clearFocus();

                            showHistory(null);
                        } else
                        {
                            Alerts.toast(context, response.getString("msg"));
                        }
                    } catch (JSONException e)
                    {
                        Log.e(TAG, "addPromotion: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error ->
                {
                    showProgress(false);
                    Log.e(TAG, "addPromotion: " + error.getMessage());
                    // Only timeout and no-connection errors produce a toast; every error is
                    // logged.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    {
                        Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "addPromotion");
            }
        } else
        {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show)
    {
        // Looks up the overlay on every call rather than keeping it in a field.
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show)
        {
            layoutProgress.setVisibility(View.VISIBLE);
        } else
        {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar up arrow goes through onBackPressed, so it also closes the options panel
        // first.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // While the options panel is visible, back hides it instead of leaving the screen.
        if (layoutOption.isShown())
        {
            showOptions(false);
        } else
        {
            Transitions.finishActivity(context);
        }
    }
}
