/*
 * Shows a paged list of products for a category or a brand whose id arrives in the launching
 * intent. A "key_id" extra fetches that category's subcategories and shows them as tabs, and
 * selecting a tab loads its products. A "brand" extra loads products for the brand directly, with
 * the tabs hidden. Products arrive one page at a time from a POST request: scrolling to the end of
 * the list asks for the next page, requestInProgress keeps to one request at a time, and
 * isDataAvailable stops paging after an empty page. subCategoryId, the products list and the
 * paging flags are shared by these callbacks, and resetIndexForDataLoading sets them back before a
 * new id is loaded.
 */
package quabelia.city.driver.acts.products;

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
import quabelia.city.driver.adapters.product.ProductAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All list state lives in fields of the activity, and the Volley and view callbacks below read and
 * change it on the main thread.
 */
public class AllProductsActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, used for toasts, dialogs, the layout manager and the store id
     * lookup.
     */
    private Context context = this;
    private static final String TAG = AllProductsActivity.class.getSimpleName();
    /**
     * A new list is made on each reset, and the adapter is built over this same instance, so pages
     * appended later show up after notifyDataSetChanged.
     */
    private ArrayList<Product> products;
    private ProductAdapter productAdapter;
    private TabLayout tabSubCategories;
    private List<String> tabItems = new ArrayList<>();
    private RecyclerView listProducts;
    private String subCategoryId;                           //***<< this category id is used in others cases of 'GET PRODUCTS'. >>***
    /**
     * Only set when the activity was started with a "brand" extra; getParams checks it to choose
     * whether the id goes in brand_id or cat_id.
     */
    private String brandId;
    int totalItemCount;
    int pastVisibleItems;                                   // Variables for load more mechanism of recyclerView
    /**
     * currentPage starts at 1 and is sent as the "page" form field; each load-more step raises it
     * by one before the request is built.
     */
    int currentPage = 1,
            visibleItemCount;
    private RelativeLayout layoutLoadMore;
    private RelativeLayout layoutLoadMoreProgress;
    private RelativeLayout layoutNoMoreRecordFound;
    /**
     * isFirstTimeLoading stays true until the first non-empty page for the current id builds the
     * adapter; isDataAvailable turns false after an empty page; requestInProgress is true from
     * sending until the reply for the current id arrives.
     */
    private boolean isFirstTimeLoading = true,
            isDataAvailable = true,
            requestInProgress = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super, so resources resolve in the locale chosen
        // through LocaleChanger.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_products);
        // Views and listeners are wired before the intent extras start any loading, because the
        // response callbacks use those views.
        init();
    }

    /**
     * Reads the intent extras last, after the toolbar, the list, the scroll listener and the tabs
     * are set up.
     */
    private void init() {
        //+++++++++++++++++++++++++++++++for configuration of toolbar+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Products");
        }

        //+++++++++++++++++++++++++++++++++load more mechanism of recyclerView startTime+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

        layoutLoadMore = findViewById(R.id.layoutLoadMore);
        layoutLoadMoreProgress = findViewById(R.id.layoutLoadMoreProgress);
        layoutNoMoreRecordFound = findViewById(R.id.layoutNoMoreRecordFound);

        listProducts = findViewById(R.id.listProducts);
        // Kept final so the scroll listener can ask it for child, item and first-visible counts.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);
        listProducts.setLayoutManager(layoutManager);

        listProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can trigger the next page; scrolling up or a layout pass
                // with dy of 0 does nothing.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (isDataAvailable) {
                        // Example: 5 rows visible, first visible index 15 and 20 items in total
                        // give 5 + 15 >= 20, so the end has been reached and page currentPage + 1
                        // is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if (!requestInProgress) {
                                // Raised before getProducts because getParams reads currentPage as
                                // the page number to send.
                                currentPage++;
                                getProducts(subCategoryId);
                            } else {
                                Log.e(TAG, "onScrolled: One request is in progress");
                            }
                        }
                    } else {
                        // Once paging has stopped, a downward scroll hides the load-more spinner
                        // and shows the no-more-records row, which showNoMoreRecordFound keeps
                        // hidden while isFirstTimeLoading is true.
                        showLoadMoreProgress(false, true);
                        currentPage = 1;
                    }
                }
            }
        });
        //+++++++++++++++++++++++++++++++++load more mechanism of recyclerView endTime+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

        tabSubCategories = findViewById(R.id.tabSubCategories);
        // Stays hidden until getCategories has subcategories to show as tabs.
        tabSubCategories.setVisibility(View.GONE);
        tabSubCategories.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorWhite));
        tabSubCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tabItems holds the subcategory ids in the same order as the tabs were added, so
                // the tab position indexes its id.
                subCategoryId = tabItems.get(tab.getPosition());
                Log.d(TAG, "onTabSelected: subCategoryId = " + subCategoryId);

                if (ConnectivityReceiver.isConnected()) {
                    // Starts the new tab from page 1 with a fresh list, so the first page builds a
                    // new adapter instead of appending to the previous tab's rows.
                    resetIndexForDataLoading();
                    getProducts(subCategoryId);
                } else {
                    Alerts.toast(context, getString(R.string.no_internet));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {            }
        });

        //#################################### LOAD DATA FROM PREVIOUS ACTIVITY ###############################################################
        if(getIntent().hasExtra("key_id")){
            String categoryId = getIntent().getStringExtra("key_id");
            Log.d(TAG, "init: categoryId = " + categoryId);
            // Adding the first tab to an empty TabLayout selects it, which fires onTabSelected and
            // loads that subcategory's first page.
            getCategories(categoryId);

        }

        if(getIntent().hasExtra("brand")){
            brandId = getIntent().getStringExtra("brand");
            Log.d(TAG, "init: brandId = " + brandId);

            // The brand id takes the place of a tab id, so the scroll listener and the stale-reply
            // check in getProducts work the same way for brands.
            subCategoryId = brandId;
            resetIndexForDataLoading();
            getProducts(subCategoryId);
            // Brand mode shows a single list, so the tabs stay hidden and cannot be used.
            tabSubCategories.setEnabled(false);
            tabSubCategories.setVisibility(View.GONE);
        }

        //######################################################################################################################################
    }

    /**
     * Posts the parent id and expects a JSON object with a boolean "responce" field and a "data"
     * array of subcategories; each entry becomes one tab, and an empty array falls back to the
     * parent's own products.
     */
    private void getCategories(final String categoryId) {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            String tag_json_obj = "json_category_req";
            Map<String, String> params = new HashMap<>();
            params.put("parent", categoryId);
            params.put("store_id", "");
            Log.d(TAG, "getCategories: params = " + params);

            final RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, response -> {
                showProgress(false);
                Log.d(TAG, "getCategories: response = " + response.toString());
                try {
                    // An empty object or a false flag leaves the screen without tabs or products;
                    // the progress layout is already hidden.
                    if (response.length() > 0) {
                        boolean success = response.getBoolean("responce");
                        if (success) {
                            JSONArray dataArr = response.getJSONArray("data");
                            ArrayList<Category> categories = new ArrayList<>();
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject categoryObj = dataArr.getJSONObject(i);
                                    Category category = new Category();
                                    category.setId(categoryObj.getString("id"));
                                    category.setTitle(categoryObj.getString("title"));
                                    category.setImage(categoryObj.getString("image"));
                                    categories.add(category);
                                }

                                tabSubCategories.setVisibility(View.VISIBLE);
                                // Ids and tabs are added in one loop, keeping the position-to-id
                                // mapping that onTabSelected relies on.
                                tabItems.clear();
                                for (int i = 0; i < categories.size(); i++) {
                                    tabItems.add(categories.get(i).getId());
                                    tabSubCategories.addTab(tabSubCategories.newTab().setText(categories.get(i).getTitle()));
                                }

                            } else {
                                Log.e(TAG, "getSubCategories: Data array is empty");
                                // With no subcategories, this falls back to listing the parent
                                // category's own products without tabs, paged by its id as a tab is.
                                subCategoryId = categoryId;
                                resetIndexForDataLoading();
                                getProducts(categoryId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getCategories: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                showProgress(false);
                Log.e(TAG, "getCategories: " + error.getMessage());
                // Only timeouts and lost connections produce a toast; other errors are just
                // logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            // Without a network nothing is requested, and a dialog tells the user so.
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Gives products a new list, so the current adapter keeps showing its old list until the next
     * non-empty first page builds a new adapter.
     */
    private void resetIndexForDataLoading() {
        currentPage = 1;
        isFirstTimeLoading = true;
        isDataAvailable = true;
        products = new ArrayList<>();
    }

    /**
     * Posts form data for categoryId and currentPage, parses a JSON array of products, and appends
     * them to products; the first non-empty page creates the adapter and later pages only notify
     * it.
     */
    private void getProducts(final String categoryId) {
        if (NetworkUtils.isConnected(context)) {
            // Set before sending so that scroll events while the request is out do not send a
            // second request.
            requestInProgress = true;
            // The first page shows the full-screen progress; later pages show the load-more
            // spinner at the bottom instead.
            showProgress(isFirstTimeLoading);
            showLoadMoreProgress(!isFirstTimeLoading, true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.ALL_PRODUCTS_URL, response -> {
                // The answer for a tab that is no longer selected is dropped.
                if (!categoryId.equals(subCategoryId)) return;
                requestInProgress = false;
                showProgress(false);
                Log.d(TAG, "getProducts: response = " + response);

                try {
                    // A body that is not a JSON array throws and lands in the catch below;
                    // requestInProgress has already been cleared, so the next scroll can try
                    // again.
                    JSONArray respArr = new JSONArray(response);
                    if (respArr.length() > 0) {
                        // Extract products from response
                        for (int i = 0; i < respArr.length(); i++) {
                            JSONObject productObj = respArr.getJSONObject(i);
                            Product product = new Product();
                            product.setId(productObj.getString("product_id"));
                            product.setTitle(productObj.getString("product_name"));
                            product.setCatId(productObj.getString("category_id"));
                            // Stock and rewards are not read from the response; every product gets
                            // "0" for both.
                            product.setStock("0");
                            product.setMrp(productObj.getString("mrp"));
                            product.setRate(productObj.getString("price"));
                            product.setUnitValue(productObj.getString("unit_value"));
                            product.setUnit(productObj.getString("unit"));
                            product.setIncrement(productObj.getString("increament"));
                            product.setRewards("0");
                            product.setImage(productObj.getString("product_image"));
                            product.setBarCode(productObj.getString("bar_code"));
                            products.add(product);
                        }

                        //```````````````setting list into adapter or notifying changed````````````````````````````````````````````````````````````````````

                        if (isFirstTimeLoading){
                            isFirstTimeLoading = false;
                            productAdapter = new ProductAdapter(products);
                            listProducts.setAdapter(productAdapter);

                        }
                        else {
                            productAdapter.notifyDataSetChanged();
                        }

                        Log.d(TAG, "getProducts: listSize = " + products.size());

                    } else {
                        // An empty first page shows the "no products" text, and the list shows
                        // this tab's empty list, not the previous tab's. An empty later page just
                        // means the list has ended. Either way paging stops.
                        if (isFirstTimeLoading) {
                            productAdapter = new ProductAdapter(products);
                            listProducts.setAdapter(productAdapter);
                        }
                        showNoProducts(isFirstTimeLoading);
                        isDataAvailable = false;
                    }
                    // Hides the load-more spinner; after an empty later page it also shows the
                    // no-more-records row, while after an empty first page that row stays hidden
                    // because isFirstTimeLoading is still true.
                    showLoadMoreProgress(false, isDataAvailable);

                } catch (JSONException e) {
                    Log.e(TAG, "getProducts: ", e.getCause());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                // An error for an id that is no longer selected is ignored, like a stale reply.
                if (!categoryId.equals(subCategoryId)) return;
                // Clearing the flag lets the next scroll send a request. A failed later page steps
                // currentPage back, so that the next scroll asks for it again.
                requestInProgress = false;
                // Example: page 3 fails, so currentPage goes back to 2, and the next scroll raises
                // it to 3 again and asks for that page once more.
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "getProducts: " + error.getMessage());
                Alerts.toast(context, error.toString());
                showProgress(false);
                showLoadMoreProgress(false, isDataAvailable);
            }) {
                // Brand mode sends the id as brand_id with an empty cat_id, and category mode
                // sends the reverse; the store id comes from Storage for the signed-in user.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    if (brandId != null) {
                        formData.put("brand_id", categoryId);
                        formData.put("cat_id", "");
                    } else {
                        formData.put("brand_id", "");
                        formData.put("cat_id", categoryId);
                    }
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("stock_out", "");
                    formData.put("search_args", "");
                    formData.put("called_for", "product_list");
                    // Read from the field when the form is built, so it reflects the increment
                    // made by the scroll listener.
                    formData.put("page", String.valueOf(currentPage));
                    Log.d(TAG, "getParams: getProducts -> formData = " + formData);
                    return formData;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
            // A later page not sent is asked for again on the next scroll, as after a failure.
            if (currentPage > 1) currentPage--;
        }
    }

    /**
     * Showing the full-screen progress also hides the "no products" text, so a new load never
     * shows both at once.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoProducts(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The second parameter shadows the field of the same name; when hiding the spinner, its
     * negation decides whether the no-more-records row appears.
     */
    private void showLoadMoreProgress(boolean show, boolean isDataAvailable) {
        if (show){
            showNoMoreRecordFound(false);
            layoutLoadMoreProgress.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutLoadMoreProgress.setVisibility(View.GONE);
            showNoMoreRecordFound(!isDataAvailable);
        }
    }

    /**
     * The row is only shown once a first page has loaded for the current id; hiding it also hides
     * the whole load-more container.
     */
    private void showNoMoreRecordFound(boolean show) {
        if (show) {
            if (!isFirstTimeLoading){
                layoutNoMoreRecordFound.setVisibility(View.VISIBLE);
                layoutLoadMore.setVisibility(View.VISIBLE);
            }
        } else {
            layoutNoMoreRecordFound.setVisibility(View.GONE);
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the text also hides the progress and the load-more row; it calls
     * showProgress(false), and showProgress(true) calls this with false, so the two never call
     * each other back and forth.
     */
    private void showNoProducts(boolean show) {
        TextView textNoProducts = findViewById(R.id.textNoProducts);
        if (show) {
            showProgress(false);
            textNoProducts.setVisibility(View.VISIBLE);
            showNoMoreRecordFound(false);

        } else {
            textNoProducts.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets up the search action from the search menu resource; when the search box loses focus
        // it collapses and its text is cleared.
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  // Adapter exists only after the first page has loaded
                                                  if (productAdapter != null) {
                                                      // Filters through the adapter's filter over the
                                                      // loaded rows; returning false leaves the default
                                                      // SearchView handling in place.
                                                      productAdapter.getFilter().filter(query);
                                                  }
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String query) {
                                                  if (productAdapter != null) {
                                                      // Filters on every text change as well as on submit,
                                                      // so results follow typing.
                                                      productAdapter.getFilter().filter(query);
                                                  }
                                                  return false;
                                              }
                                          }
        );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled like the back key, which closes the screen through
        // Transitions.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity through Transitions.finishActivity instead of the default back
        // handling.
        Transitions.finishActivity(context);
    }

}
