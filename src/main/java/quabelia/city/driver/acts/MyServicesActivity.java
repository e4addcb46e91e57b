/*
 * Shows the current store's services of the service-person type, lets the user toggle which ones
 * are assigned, and sends the assigned set back to the server. getMyServices fills mMyServiceList;
 * setAccepted changes that list and redraws it; the update button turns it into JSON in
 * updateMyService and posts it with setMyServices. The list stays null until the first load
 * succeeds, so pressing update before then sends nothing.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.adapters.drawer.MyServicesAdapter;
import quabelia.city.driver.models.PostResponse;
import quabelia.city.driver.models.myservice.MyService;
import quabelia.city.driver.models.myservice.MyServiceResponse;
import quabelia.city.driver.retrofit.GetMyServicesDataService;
import quabelia.city.driver.retrofit.PostMyServiceDataService;
import quabelia.city.driver.retrofit.cient.RetrofitClientInstance;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyServicesActivity extends AppCompatActivity {

    private Context mContext;
    private RecyclerView listMyService;
    private ConstraintLayout layoutData;
    private RelativeLayout layoutProgress;

    private List<MyService> mMyServiceList;

    private String mStoreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        mContext = this;
        // The store id is read once here and used for the fetch and for the update call.
        mStoreId = Storage.userStoreId(mContext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("My Services");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listMyService = findViewById(R.id.list_my_category);
        listMyService.setLayoutManager(new LinearLayoutManager(mContext));
        layoutData = findViewById(R.id.layout_data);
        layoutProgress = findViewById(R.id.layoutProgress);

        // Wraps the update so that an exception while building the payload becomes a toast instead
        // of a crash.
        findViewById(R.id.btnUpdate).setOnClickListener(v -> {
            try {
                updateMyService();
            } catch (Exception ex) {
                Alerts.toast(mContext, ex.getMessage());
            }
        });

        // Without a network no request is made and mMyServiceList stays null.
        if (NetworkUtils.isConnected(mContext)) {
            showData(false);
            getMyServices();
        } else {
            Alerts.dialogNoInternet(mContext);
        }
    }

    private void getMyServices() {
        GetMyServicesDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetMyServicesDataService.class);
        Call<MyServiceResponse> call = service.getMyServices(0, Const.SERVICE_TYPE_SERVICE_PERSON, mStoreId);
        call.enqueue(new Callback<MyServiceResponse>() {
            @Override
            public void onResponse(Call<MyServiceResponse> call, Response<MyServiceResponse> response) {
                // The data view comes back for every outcome, errors included, before the result
                // is checked.
                showData(true);
                if (response.isSuccessful()) {
                    MyServiceResponse myServiceResponse = response.body();
                    // Loads only when the body exists, its response flag is true and it carries a
                    // list. That list is placed in a new ArrayList owned by this activity, while
                    // its MyService items are the same objects.
                    if (myServiceResponse != null && myServiceResponse.getResponse() && myServiceResponse.getMyServices() != null) {
                        mMyServiceList = new ArrayList<>(myServiceResponse.getMyServices());
                        showMyService();
                    } else {
                        Alerts.toast(mContext, getString(R.string.text_response_not_available));
                    }
                } else {
                    Alerts.toast(mContext, getString(R.string.text_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<MyServiceResponse> call, Throwable t) {
                showData(true);
                Alerts.toast(mContext, t.getMessage());
            }
        });
    }

    private void setMyServices(String jsonString) {
        PostMyServiceDataService service = RetrofitClientInstance.getRetrofitInstance().create(PostMyServiceDataService.class);
        // The JSON array from updateMyService is sent as a single string along with the store id.
        Call<PostResponse> call = service.updateMyService(mStoreId, jsonString);
        call.enqueue(new Callback<PostResponse>() {
            @Override
            public void onResponse(Call<PostResponse> call, Response<PostResponse> response) {
                if (response.isSuccessful()) {
                    PostResponse postResponse = response.body();
                    if (postResponse != null) {
                        // A false flag shows the server's own message.
                        if (postResponse.getResponce()) {
                            Alerts.toast(mContext, "Data updated successfully.");
                        } else {
                            Alerts.toast(mContext, postResponse.getMessage());
                        }
                    } else {
                        Alerts.toast(mContext, getString(R.string.text_response_not_available));
                    }
                } else {
                    Alerts.toast(mContext, getString(R.string.text_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<PostResponse> call, Throwable t) {
                Alerts.toast(mContext, t.toString());
            }
        });
    }

    private void showMyService() {
        // A new adapter is built on every call, so each toggle redraws the whole list from
        // mMyServiceList.
        MyServicesAdapter adapter = new MyServicesAdapter(mMyServiceList);
        // The checked state from the listener is not used; setAccepted just flips the stored flag
        // for the id.
        adapter.setOnMyServiceAcceptListener((isChecked, id) -> setAccepted(id));
        listMyService.setAdapter(adapter);
    }

    /**
     * Builds a JSON array with one store_id and cat_id object for each service whose assigned flag
     * is anything but "0". For example, three services flagged "1", "0", "1" give two entries. A
     * null or empty list sends nothing.
     */
    private void updateMyService() throws JSONException {
        if (mMyServiceList != null && mMyServiceList.size() > 0) {
            String storeId = Storage.userStoreId(mContext);

            JSONArray array = new JSONArray();
            for (MyService service : mMyServiceList) {
                if (!service.getAssinged().equals("0")) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("store_id", storeId);
                    jsonObject.put("cat_id", service.getId());
                    array.put(jsonObject);
                }
            }
            setMyServices(array.toString());
        }
    }

    private void setAccepted(int id) {
        // For the first service with a matching id, flips "0" to "1" and any other value to "0".
        // An unknown id changes nothing but still redraws the list.
        for (MyService service : mMyServiceList) {
            if (service.getId() == id) {
                if (service.getAssinged().equals("0")) {
                    service.setAssinged("1");
                } else {
                    service.setAssinged("0");
                }
                break;
            }
        }
        showMyService();
    }

    /**
     * Shows either the data layout or the progress layout, never both.
     */
    private void showData(boolean isShow) {
        if (isShow) {
            layoutData.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
        } else {
            layoutData.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
        }
    }
}
