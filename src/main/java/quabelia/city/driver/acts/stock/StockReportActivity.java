/*
 * Fetches the store's products with their stock figures from BaseURL.ALL_PRODUCTS_URL one page at
 * a time and shows them in a searchable list. init adds a scroll listener and asks for page 1.
 * getProducts posts a form with currentPage, parses the JSON array into Product objects, appends
 * them to products, and then creates or refreshes StockReportAdapter. The scroll listener and the
 * Volley callbacks share currentPage, isFirstTimeLoading, isDataAvailable and requestInProgress:
 * the listener raises the page only while no request is pending, and the callbacks clear the
 * pending flag and lower the page again after a failure. The show* helpers switch between the
 * full-screen progress, the empty-list text and the load-more footer.
 */
package quabelia.city.driver.acts.stock;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.stock.StockReportAdapter;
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

public class StockReportActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = StockReportActivity.class.getSimpleName();

    /**
     * onScrolled fills these on each downward scroll and uses them only to decide whether the last
     * row is on screen.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    int currentPage = 1;
    /**
     * Stays true until the first non-empty page builds the adapter. It picks the full-screen
     * progress over the footer spinner and decides whether a failed request lowers currentPage.
     */
    private boolean isFirstTimeLoading = true;
    /**
     * Set to false once the server returns an empty array, which stops the scroll listener from
     * asking for more pages.
     */
    private boolean isDataAvailable = true;
    /**
     * Set before a request is queued and cleared in both callbacks, so scrolling cannot queue a
     * second page while one is still pending.
     */
    private boolean requestInProgress = false;

    private RelativeLayout layoutLoadMore, layoutLoadMoreProgress, layoutNoMoreRecordFound;

    private RecyclerView listProducts;
    private StockReportAdapter stockReportAdapter;
    private ArrayList<Product> products;

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleChanger wraps the base context before the activity uses it, so resources load in
        // the locale that library keeps.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);

        // init looks up views in the layout, so setContentView must run first.
        init();
    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Stock Report");
        }

        layoutLoadMore = findViewById(R.id.layoutLoadMore);
        layoutLoadMoreProgress = findViewById(R.id.layoutLoadMoreProgress);
        layoutNoMoreRecordFound = findViewById(R.id.layoutNoMoreRecordFound);

        listProducts = findViewById(R.id.listProducts);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(false);

        listProducts.setLayoutManager(layoutManager);

        listProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls (positive dy) can trigger a load; upward and purely
                // horizontal moves are ignored.
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (isDataAvailable) {
                        // Load the next page once the end of the list is reached
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Example: with 10 rows loaded, 5 children on screen and the first
                            // visible row at index 5, 5 + 5 >= 10, so currentPage goes from 1 to 2
                            // and page 2 is requested. While a request is pending the page number
                            // is left unchanged.
                            if (!requestInProgress) {
                                currentPage++;
                                getProducts();
                            } else {
                                Log.e(TAG, "onScrolled: One request is in progress");
                            }
                        }
                    } else {
                        // Once the data has run out, scrolling down hides the footer, because
                        // passing true makes showNoMoreRecordFound hide it, and currentPage is set
                        // back to 1.
                        showLoadMoreProgress(false, true);
                        currentPage = 1;
                    }

                }

            }
        });

        // Resetting gives a fresh products list and page 1, which the first getProducts call sends
        // and then appends to.
        resetIndexForDataLoading();
        getProducts();

    }

    private void resetIndexForDataLoading() {
        currentPage = 1;
        isFirstTimeLoading = true;
        isDataAvailable = true;
        products = new ArrayList<>();
    }

    private void getProducts() {

        // When offline nothing is queued and requestInProgress stays false, so a later scroll can
        // try again.
        if (NetworkUtils.isConnected(context)) {

            requestInProgress = true;
            // The two calls take opposite flags: the first load shows the full-screen progress,
            // and later pages show the footer spinner instead.
            showProgress(isFirstTimeLoading);
            showLoadMoreProgress(!isFirstTimeLoading, true);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.ALL_PRODUCTS_URL, response -> {

                requestInProgress = false;
                showProgress(false);

                Log.d(TAG, "getProducts: response = " + response);

                try {

                    // The body must be a JSON array. A JSON object or non-JSON text throws
                    // JSONException, which is handled in the catch below.
                    JSONArray respArr = new JSONArray(response);

                    if (respArr.length() > 0) {

                        for (int i = 0; i < respArr.length(); i++) {

                            JSONObject productObj = respArr.getJSONObject(i);

                            Product product = new Product();
                            // getString throws JSONException when a key is absent, so one
                            // incomplete entry ends the loop and the rest of that page is not
                            // added.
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
                            product.setTotalPurchase(productObj.getString("purstock"));
                            product.setTotalSales(productObj.getString("sellstock"));
                            product.setBarCode(productObj.getString("bar_code"));

                            products.add(product);

                        }

                        // The first non-empty page builds the adapter from products. Later pages
                        // have already been appended to products, so the adapter is only told to
                        // redraw.
                        if (isFirstTimeLoading) {
                            isFirstTimeLoading = false;
                            stockReportAdapter = new StockReportAdapter(products);
                            listProducts.setAdapter(stockReportAdapter);
                        } else {
                            stockReportAdapter.notifyDataSetChanged();
                        }

                    } else {

                        // An empty array on the first load shows the no-products text. On a later
                        // page false is passed, which just keeps that text hidden.
                        showNoProducts(isFirstTimeLoading);

                        isDataAvailable = false;

                    }

                    // Example: if page 4 comes back empty, isDataAvailable is now false, so this
                    // shows the no-more-records footer and the scroll listener stops asking. After
                    // a non-empty page it hides the footer.
                    showLoadMoreProgress(false, isDataAvailable);

                } catch (JSONException e) {
                    Log.e(TAG, "getProducts: ", e.getCause());
                    Alerts.toast(context, e.getMessage());
                }

            }, error -> {
                requestInProgress = false;
                Log.e(TAG, "getProducts: " + error.getMessage());
                Alerts.toast(context, error.toString());
                showProgress(false);
                // A failed later page is asked for again on the next scroll to the bottom.
                if (!isFirstTimeLoading) {
                    currentPage--;
                }
                // Passing the unchanged isDataAvailable keeps the no-more footer hidden unless the
                // data had already run out before this request.
                showLoadMoreProgress(false, isDataAvailable);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the POST body, so the page sent is
                    // whatever currentPage holds at that moment. The empty fields are sent as
                    // blank values.
                    Map<String, String> formData = new HashMap<>();
                    formData.put("cat_id", "");
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("stock_out", "");
                    formData.put("search_args", "");
                    formData.put("called_for", "my_product");
                    formData.put("page", String.valueOf(currentPage));
                    Log.d(TAG, "getParams: getProducts -> formData = " + formData);
                    return formData;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest);

        } else {
            Alerts.dialogNoInternet(context);
            // A later page not sent is asked for again on the next scroll, as after a failure.
            if (!isFirstTimeLoading) {
                currentPage--;
            }
        }

    }

    /**
     * The view is looked up on every call. Showing the progress hides the no-products text, and
     * showNoProducts(true) hides the progress, so the two never appear together. Each helper
     * passes false to the other, so they do not call each other in a loop.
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
     * The isDataAvailable parameter shadows the field, so each caller chooses what the footer
     * shows once the spinner is hidden. Showing the spinner first clears the no-more text and then
     * makes the footer visible. Hiding it shows the no-more text exactly when the parameter is
     * false.
     */
    private void showLoadMoreProgress(boolean show, boolean isDataAvailable) {

        if (show) {
            showNoMoreRecordFound(false);
            layoutLoadMoreProgress.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutLoadMoreProgress.setVisibility(View.GONE);
            showNoMoreRecordFound(!isDataAvailable);
        }

    }

    /**
     * layoutLoadMore is switched together with the no-more text, so hiding that text also hides
     * the footer container.
     */
    private void showNoMoreRecordFound(boolean show) {
        if (show) {
            layoutNoMoreRecordFound.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            layoutNoMoreRecordFound.setVisibility(View.GONE);
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the empty-list text also hides the full-screen progress first.
     */
    private void showNoProducts(boolean show) {

        TextView textNoProducts = findViewById(R.id.textNoProducts);

        if (show) {
            showProgress(false);
            textNoProducts.setVisibility(View.VISIBLE);
        } else {
            textNoProducts.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Losing focus collapses the search box and clears its text without submitting. The
        // cleared text still reaches onQueryTextChange, so the filter runs again with an empty
        // query.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Until the first non-empty page arrives there is no adapter, so the query is
                // dropped. Returning false leaves SearchView's default submit handling in place.
                if (stockReportAdapter != null) {
                    stockReportAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (stockReportAdapter != null) {
                    // Each change to the text runs the adapter's Filter again with the full
                    // current query.
                    stockReportAdapter.getFilter().filter(query);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The Up arrow goes through onBackPressed, so it leaves the screen the same way the back
        // key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; leaving the screen is left entirely to
        // Transitions.finishActivity.
        Transitions.finishActivity(context);
    }

}
