/*
 * Shows the store's sliders, banners or featured items, one type at a time, in a list loaded from
 * the server, and deletes entries after a confirm dialog. Each tab method sets sliderType and
 * calls getSliders. getSliders clears the shared sliders list, raises sliderLoads and posts the
 * store id and type. The reply then refills that same list, which SliderAdapter displays. Add and
 * edit both open AddSliderActivity with RC_UPDATE, and a RESULT_OK return reloads the list. Small
 * helpers switch the load progress, delete progress and no-record panels, and some of them hide
 * another panel when shown.
 */
package quabelia.city.driver.acts.sliders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.SliderAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Slider;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the store's sliders, banners or featured items, one type at a time, chosen by the three
 * tab buttons. Adding and editing go to AddSliderActivity with request code RC_UPDATE.
 */
public class SlidersActivity extends AppCompatActivity {

    /**
     * Kept as this so the lambdas and the anonymous request classes below can pass the activity as
     * a Context.
     */
    private Context context = this;
    private String TAG = SlidersActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView btnSlider, btnBanner, btnFeatured;
    /**
     * The only list object the adapter is built on. It is cleared and refilled in place and never
     * reassigned after init, so a notify on sliderAdapter shows its current contents.
     */
    private ArrayList<Slider> sliders;
    private SliderAdapter sliderAdapter;
    /**
     * Set to "slider", "banner" or "feature_slider" by the tab methods. It stays null until init
     * calls showSliders.
     */
    private String sliderType;
    /** Counts the list loads; only the answer to the latest one is shown. */
    private int sliderLoads;

    /***** onCreate *****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliders);
        init();
    }

    /***** init *****/
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_sliders));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView listSliders = findViewById(R.id.listSliders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout makes the last entry in sliders appear first on screen.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listSliders.setLayoutManager(layoutManager);
        sliders = new ArrayList<>();
        sliderAdapter = new SliderAdapter(sliders);
        listSliders.setAdapter(sliderAdapter);
        // The edit listener writes the current tab's type into the slider before Gson serialises
        // it. AddSliderActivity therefore gets the type in the "data" extra together with the
        // fields parsed from the list reply.
        sliderAdapter.setOnSliderEditClickListener(slider -> {
            slider.setType(sliderType);
            startActivityForResult(new Intent(context, AddSliderActivity.class)
                            .putExtra("data", new Gson().toJson(slider)),
                    Const.RC_UPDATE);
            Transitions.startActivity(context);
        });
        // Nothing is sent unless the user confirms. No only dismisses the dialog.
        sliderAdapter.setOnSliderDeletedListener((slider, position) -> {
            new AlertDialog.Builder(context)
                    .setMessage("Do you want to delete this slider?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        // The row is removed from the list only after the server confirms, and
                        // only if it is still listed then.
                        deleteSlider(slider, position);
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        });

        btnSlider = findViewById(R.id.btnSlider);
        btnSlider.setOnClickListener(v -> showSliders());

        btnBanner = findViewById(R.id.btnBanner);
        btnBanner.setOnClickListener(v -> showBanners());

        btnFeatured = findViewById(R.id.btnFeatured);
        btnFeatured.setOnClickListener(v -> showFeatured());

        // Both panels start hidden. The showSliders call below shows the progress panel only if a
        // request is actually sent.
        showProgress(false);
        showNoRecordFound(false);

        // The screen opens on the slider tab.
        showSliders();
    }

    /***** showSliders *****/
    private void showSliders() {
        // The selected tab is drawn in colorPrimary and the other two in colorPrimary50.
        // showBanners and showFeatured repeat this pattern for their own buttons.
        btnSlider.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnBanner.setTextColor(getResources().getColor(R.color.colorPrimary50));
        btnFeatured.setTextColor(getResources().getColor(R.color.colorPrimary50));
        // getSliders sends the tab's type as it is when the request is created. Edit and delete
        // also use whichever tab is current.
        sliderType = "slider";
        getSliders();
    }

    /***** showBanners *****/
    private void showBanners() {
        btnSlider.setTextColor(getResources().getColor(R.color.colorPrimary50));
        btnBanner.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnFeatured.setTextColor(getResources().getColor(R.color.colorPrimary50));
        sliderType = "banner";
        getSliders();
    }

    /***** showFeatured *****/
    private void showFeatured() {
        btnSlider.setTextColor(getResources().getColor(R.color.colorPrimary50));
        btnBanner.setTextColor(getResources().getColor(R.color.colorPrimary50));
        btnFeatured.setTextColor(getResources().getColor(R.color.colorPrimary));
        sliderType = "feature_slider";
        getSliders();
    }

    /***** addNew *****/
    public void addNew(View view) {
        startActivityForResult(
                new Intent(context, AddSliderActivity.class),
                Const.RC_UPDATE);
        Transitions.startActivity(context);
    }

    /***** getSliders *****/
    private void getSliders() {
        // When offline, only the no-internet dialog appears, and the list keeps the rows of the
        // previous tab.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // The list is emptied before the request, so rows of the previous tab are not shown
            // while the new tab loads.
            sliders.clear();
            sliderAdapter.notifyDataSetChanged();
            final String type = sliderType;
            // Example: tapping Slider and then Banner quickly gives loads 1 and 2. If the slider
            // reply (load 1) arrives after sliderLoads has become 2, the check below ignores it.
            final int load = ++sliderLoads;
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    BaseURL.URL_GET_SLIDERS,
                    response -> {
                        // The answer to an earlier tab or load is dropped.
                        if (load != sliderLoads) return;
                        showProgress(false);
                        Log.d(TAG, "getSliders: response = " + response);
                        try {
                            // The reply must be a JSON array. Anything else goes to the catch,
                            // which shows the parse message as a toast. Each element needs all
                            // five keys read below, or getString throws and parsing stops at that
                            // element.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject sliderObj = jsonArray.getJSONObject(i);
                                    Slider slider = new Slider();
                                    slider.setId(sliderObj.getString("id"));
                                    slider.setTitle(sliderObj.getString("slider_title"));
                                    slider.setUrl(sliderObj.getString("slider_url"));
                                    slider.setImage(sliderObj.getString("slider_image"));
                                    // The server's sub_cat value is stored as the slider's
                                    // category id.
                                    slider.setCategoryId(sliderObj.getString("sub_cat"));
                                    sliders.add(slider);
                                }
                                sliderAdapter.notifyDataSetChanged();
                            } else {
                                // An empty array shows the no-record panel, which also hides the
                                // progress panel.
                                showNoRecordFound(true);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getSliders: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // On a network or server error the list stays empty, as it was cleared
                        // before sending. Only the progress panel is hidden.
                        Alerts.handleVolleyError(error, "getSliders", context);
                        showProgress(false);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    // Volley calls getParams when it builds the body, so the store id is read from
                    // Storage at that moment.
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("slider_type", type);
                    Log.d(TAG, "getParams: getSliders -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /***** showProgress *****/
    private void showProgress(boolean show) {
        // Showing progress also hides the no-record panel, closes the keyboard and clears focus in
        // the parent layout. showNoRecordFound(true) calls this with false, so each of the two
        // hides the other when it is shown.
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoRecordFound(false);
            quabelia.city.driver.utils.System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /***** deleteSlider *****/
    private void deleteSlider(Slider slider, int position) {
        if (NetworkUtils.isConnected(context)) {
            showProgressDelete(true);
            // type is captured when the delete starts. Switching tabs while the request runs still
            // sends the type of the tab the slider was listed under.
            final String type = sliderType;
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    BaseURL.URL_DELETE_SLIDER,
                    response -> {
                        showProgressDelete(false);
                        Log.d(TAG, "deleteSlider: response = " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Success is read from the key spelled "responce". If it is false, the
                            // list is left as it is and no message is shown.
                            if (object.getBoolean("responce")) {
                                Alerts.toast(context, "Deleted successfully");
                                // Removal goes by the Slider object passed to the listener, not by
                                // the position it gave.
                                sliders.remove(slider);
                                sliderAdapter.notifyDataSetChanged();
                                // The no-record panel appears once the last row has been deleted.
                                if (sliders.size() < 1) {
                                    showNoRecordFound(true);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "deleteSlider: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        Alerts.handleVolleyError(error, "deleteSlider", context);
                        showProgressDelete(false);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("slider_id", slider.getId());
                    formData.put("slider_type", type);
                    Log.d(TAG, "getParams: deleteSlider -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /***** showProgressDelete *****/
    private void showProgressDelete(boolean show) {
        // The delete panel is separate from the load panel. Showing it neither hides the no-record
        // panel nor closes the keyboard.
        RelativeLayout layoutProgressDelete = findViewById(R.id.layoutProgressDelete);
        if (show) {
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgressDelete.setVisibility(View.VISIBLE);
        } else {
            layoutProgressDelete.setVisibility(View.GONE);
        }
    }

    /***** showNoRecordFound *****/
    private void showNoRecordFound(boolean show) {
        LinearLayout layoutNoRecordFound = findViewById(R.id.layoutNoRecordFound);
        if (show) {
            // The adapter refresh shows the emptied list together with the no-record panel.
            showProgress(false);
            layoutNoRecordFound.setVisibility(View.VISIBLE);
            if (sliderAdapter != null) {
                sliderAdapter.notifyDataSetChanged();
            }
        } else {
            layoutNoRecordFound.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both ways out use the same closing
        // call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closing is handed to Transitions.finishActivity instead of the default back handling.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for RC_UPDATE triggers a reload. showSliders selects the slider tab
        // whichever tab was open before.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK) {
            showSliders();
        }
    }

}
