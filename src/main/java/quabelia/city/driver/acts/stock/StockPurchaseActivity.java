/*
 * Lists the store's products page by page, filtered by stock state, and lets a search box narrow
 * the rows already loaded. getProducts posts the filter key and currentPage and appends each
 * returned page to products. The first page that parses creates a new ProductAdapter, and later
 * pages only notify it. Scrolling down to the last row asks for the next page unless a request is
 * running or an empty page has ended the data. Choosing a filter resets the paging state and loads
 * page one again, and replies for a filter that is no longer selected are dropped.
 */
package quabelia.city.driver.acts.stock;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.product.ProductAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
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

public class StockPurchaseActivity extends AppCompatActivity {

    /**
     * Kept as this so the lambdas and the anonymous request class can pass the activity as a
     * Context.
     */
    private Context context = this;
    private String TAG = StockPurchaseActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ImageView btnFilter;
    private RecyclerView listProducts;
    private RelativeLayout layoutLoadMore, layoutLoadMoreProgress, layoutNoMoreRecordFound;

    // "1" = out of stock, "0" = in stock, "2" = all products
    private String filterKey = "1";
    private ArrayList<Product> products;
    private ProductAdapter productAdapter;

    /**
     * One-based page number. It is raised before a next-page request and lowered again when that
     * request fails or cannot be sent.
     */
    int currentPage = 1;
    /**
     * True until page one parses. It chooses between the full-screen progress and the footer
     * progress, and decides whether the adapter is created or only notified.
     */
    private boolean isFirstTimeLoading = true;
    /**
     * Turns false on the first empty page. While false, scrolling asks for no more pages until
     * resetIndexForDataLoading sets it again.
     */
    private boolean isDataAvailable = true;
    /**
     * Stops scrolling from sending a second page request while one is still out.
     */
    private boolean requestInProgress = false;
    /**
     * Layout metrics the scroll listener reads on each downward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;

    /***** attachBaseContext *****/
    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleChanger wraps the base context so resources resolve in the locale the library has
        // configured.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    /***** onCreate *****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_stock);
        init();
    }

    /***** init *****/
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_out_of_stock));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutLoadMore = findViewById(R.id.layoutLoadMore);
        layoutLoadMoreProgress = findViewById(R.id.layoutLoadMoreProgress);
        layoutNoMoreRecordFound = findViewById(R.id.layoutNoMoreRecordFound);

        listProducts = findViewById(R.id.listProducts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Top-down order, since each new page is appended at the end of products.
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);
        listProducts.setLayoutManager(layoutManager);
        listProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Scrolling up never loads a page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (isDataAvailable) {
                        // Example: with 10 rows loaded, 5 on screen and the first visible at
                        // position 5, 5 + 5 >= 10, so the next page is requested. If the first
                        // visible row is at position 4, the sum is 9 and nothing happens.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            if (!requestInProgress) {
                                currentPage++;
                                getProducts(filterKey);
                            } else {
                                Log.e(TAG, "onScrolled: One request is in progress");
                            }
                        }
                    } else {
                        // Once the data has run out, each downward scroll keeps the "no more
                        // records" footer showing and sets currentPage back to 1.
                        showLoadMoreProgress(false, true);
                        currentPage = 1;
                    }
                }
            }
        });

        btnFilter = findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(v -> showFilterOption());

        // The paging state is set before the first load, so page one is requested with the
        // full-screen progress.
        resetIndexForDataLoading();
        getProducts(filterKey);
    }

    /***** showFilterOption *****/
    private void showFilterOption() {
        PopupMenu popup = new PopupMenu(context, btnFilter);
        popup.getMenuInflater().inflate(R.menu.product_filter_options, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            // The three items map to filter keys "1", "0" and "2", and each one also sets the
            // matching toolbar title.
            if (itemId == R.id.item_out_of_stock) {
                toolbar.setTitle(getString(R.string.item_out_of_stock));
                filterKey = "1";
            } else if (itemId == R.id.item_stocks_in) {
                toolbar.setTitle(getString(R.string.item_stocks_in));
                filterKey = "0";
            } else if (itemId == R.id.item_all_products) {
                toolbar.setTitle(getString(R.string.item_all_products));
                filterKey = "2";
            }
            // Any item choice, even the current filter, starts again at page one with a new
            // products list.
            resetIndexForDataLoading();
            getProducts(filterKey);
            return false;
        });
        popup.show();
    }

    /***** resetIndexForDataLoading *****/
    private void resetIndexForDataLoading() {
        currentPage = 1;
        isFirstTimeLoading = true;
        isDataAvailable = true;
        // A new list object is made instead of clearing the old one. The adapter currently shown
        // keeps its rows until the next first-page reply creates a new adapter.
        products = new ArrayList<>();
    }

    /***** getProducts *****/
     private void getProducts(final String filterKey) {
        if (NetworkUtils.isConnected(context)) {
            requestInProgress = true;
            // The first page shows the full-screen progress and hides the footer. Later pages show
            // the footer progress instead.
            showProgress(isFirstTimeLoading);
            showLoadMoreProgress(!isFirstTimeLoading, true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    BaseURL.ALL_PRODUCTS_URL,
                    response -> {
                        // A reply for a filter left meanwhile is dropped.
                        if (!filterKey.equals(this.filterKey)) {
                            return;
                        }
                        requestInProgress = false;
                        showProgress(false);
                        Log.d(TAG, "getProducts: response = " + response);
                        try {
                            // The reply must be a JSON array. Every element needs all twelve keys
                            // read below, including the one spelled "increament", or getString
                            // throws and parsing stops at that element.
                            JSONArray respArr = new JSONArray(response);
                            if (respArr.length() > 0) {
                                for (int i = 0; i < respArr.length(); i++) {
                                    JSONObject productObj = respArr.getJSONObject(i);
                                    Product product = new Product();
                                    product.setId(productObj.getString("product_id"));
                                    product.setTitle(productObj.getString("product_name"));
                                    product.setCatId(productObj.getString("category_id"));
                                    product.setStock(productObj.getString("stock"));
                                    product.setMrp(productObj.getString("mrp"));
                                    product.setRate(productObj.getString("price"));
                                    product.setUnitValue(productObj.getString("unit_value"));
                                    product.setUnit(productObj.getString("unit"));
                                    product.setIncrement(productObj.getString("increament"));
                                    product.setRewards(productObj.getString("rewards"));
                                    product.setImage(productObj.getString("product_image"));
                                    product.setBarCode(productObj.getString("bar_code"));
                                    product.setAdded(true);
                                    products.add(product);
                                }
                                // Only the first page creates and attaches an adapter over
                                // products. Later pages are appended to products, and the existing
                                // adapter is then notified.
                                if (isFirstTimeLoading) {
                                    isFirstTimeLoading = false;
                                    productAdapter = new ProductAdapter(products);
                                    listProducts.setAdapter(productAdapter);
                                } else {
                                    productAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty first page shows "no products" in an empty list. An
                                // empty later page only stops further paging.
                                showNoProducts(isFirstTimeLoading);
                                // An adapter is still attached for an empty first page, so the
                                // list shows no rows from an earlier filter.
                                if (isFirstTimeLoading) {
                                    productAdapter = new ProductAdapter(products);
                                    listProducts.setAdapter(productAdapter);
                                }
                                // Any empty page, first or later, marks the data as ended.
                                isDataAvailable = false;
                            }
                            // Hides the footer progress. The footer then shows "no more records"
                            // only once the data has ended, and is hidden otherwise.
                            showLoadMoreProgress(false, isDataAvailable);
                        } catch (JSONException e) {
                            // A malformed reply shows the parse message as a toast.
                            Log.e(TAG, "getProducts: ", e.getCause());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        // The parameter filterKey shadows the field. This compares the filter the
                        // request was sent for with the one selected now, the same check the
                        // response path makes.
                        if (!filterKey.equals(this.filterKey)) {
                            return;
                        }
                        requestInProgress = false;
                        Log.e(TAG, "getProducts: " + error.getMessage());
                        Alerts.toast(context, error.toString());
                        showProgress(false);
                        // A failed later page is asked for again on the next scroll to the bottom.
                        if (!isFirstTimeLoading) {
                            // Example: if page 3 fails, currentPage goes back to 2, and the next
                            // scroll to the bottom raises it to 3 again.
                            currentPage--;
                        }
                        showLoadMoreProgress(false, isDataAvailable);
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    // Category and search text are sent empty. The search box only filters loaded
                    // rows through the adapter.
                    formData.put("cat_id", "");
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("stock_out", filterKey);
                    formData.put("search_args", "");
                    formData.put("called_for", "my_product");
                    // Volley reads currentPage when it builds the body, after the scroll listener
                    // has raised it.
                    formData.put("page", String.valueOf(currentPage));
                    Log.d(TAG, "getParams: getProducts -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            // Offline, the first page leaves the full-screen progress shown above, and
            // requestInProgress stays as it was set before this branch.
            Alerts.dialogNoInternet(context);
            // A later page not sent is asked for again on the next scroll, as after a failure.
            if (!isFirstTimeLoading) {
                currentPage--;
            }
        }
    }

    /***** showProgress *****/
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            // Showing the full-screen progress hides the "no products" text.
            showNoProducts(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /***** showLoadMoreProgress *****/
    private void showLoadMoreProgress(boolean show, boolean isDataAvailable) {
        if (show) {
            // The footer layout holds both the spinner and the "no more records" row. Showing the
            // spinner hides that row but keeps the footer visible.
            showNoMoreRecordFound(false);
            layoutLoadMoreProgress.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutLoadMoreProgress.setVisibility(View.GONE);
            // Hiding the spinner either switches the footer to "no more records" or, when data
            // remains, hides the footer completely.
            showNoMoreRecordFound(!isDataAvailable);
        }
    }

    /***** showNoMoreRecordFound *****/
    private void showNoMoreRecordFound(boolean show) {
        if (show) {
            layoutNoMoreRecordFound.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutNoMoreRecordFound.setVisibility(View.GONE);
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    /***** showNoProducts *****/
    private void showNoProducts(boolean show) {
        TextView textNoProducts = findViewById(R.id.textNoProducts);
        if (show) {
            // The "no products" text and the full-screen progress are never meant to show
            // together, so showing the text hides the progress.
            showProgress(false);
            textNoProducts.setVisibility(View.VISIBLE);
        } else {
            textNoProducts.setVisibility(View.GONE);
        }
    }

    /***** onCreateOptionsMenu *****/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // When the search field loses focus, the search view collapses and its query is cleared
        // without submitting.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting and each text change both filter the adapter's rows. Before the first
                // page has parsed there is no adapter, and the text is ignored.
                if (productAdapter != null) {
                    productAdapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (productAdapter != null) {
                    productAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        // The search menu is inflated and wired before handing the menu to the default handling.
        return super.onCreateOptionsMenu(menu);
    }

    /***** onOptionsItemSelected *****/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both ways out use the same closing
        // call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /***** onBackPressed *****/
    @Override
    public void onBackPressed() {
        // Closing is handed to Transitions.finishActivity instead of the default back handling.
        Transitions.finishActivity(context);
    }

}
