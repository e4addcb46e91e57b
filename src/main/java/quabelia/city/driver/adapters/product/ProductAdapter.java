/*
 * Shows products in a RecyclerView whose rows change their look and behaviour according to the
 * simple class name of the hosting activity, read in onCreateViewHolder. On the stock purchase and
 * sale screens the main button posts a stock change. On the all-products screen it adds the
 * product to the store. On the my-products and history screens it updates MRP and rate. Every case
 * goes to the same product update endpoint through the app's Volley queue. Status, delete (after a
 * confirm dialog) and barcode taps go to listeners set by the caller, edit opens
 * EditProductActivity2 with the product as JSON, and a Filter narrows the shown list by title or
 * id.
 */
package quabelia.city.driver.adapters.product;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.AllProductsActivity;
import quabelia.city.driver.acts.products.EditProductActivity2;
import quabelia.city.driver.acts.products.MyProductsActivity;
import quabelia.city.driver.acts.products.ProductsHistoryActivity;
import quabelia.city.driver.acts.stock.StockPurchaseActivity;
import quabelia.city.driver.acts.stock.StockSellActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnAddBarCodeClickListener;
import quabelia.city.driver.listener.OnDeleteClickListener;
import quabelia.city.driver.listener.OnStatusClickListener;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.network_utils.NetworkConnection;
import quabelia.city.driver.network_utils.NoInternetConnection;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ProgressDialog;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> implements Filterable {

    private Context context;

    /**
     * activity holds the host activity's simple class name, set in onCreateViewHolder before any
     * holder is built; the holder constructor and setData compare it against known screens.
     */
    private String activity, TAG = ProductAdapter.class.getSimpleName();

    private OnStatusClickListener onStatusClickListener;

    private OnDeleteClickListener onDeleteClickListener;

    private OnAddBarCodeClickListener onAddBarCodeClickListener;

    /**
     * products is the caller's full list and filteredProducts is the one shown. They start as the
     * same list object and differ only after a non-empty filter result is published.
     */
    private List<Product> products, filteredProducts;

    public ProductAdapter(List<Product> products) {
        this.products = products;
        filteredProducts = products;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        activity = context.getClass().getSimpleName();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_product, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions index the filtered list, so this is the product currently shown at that row.
        final Product product = filteredProducts.get(position);
        holder.setData(product);

        holder.btnAdd.setOnClickListener(view -> {
            holder.addProductToMyProducts(product, position);
        });

        holder.btnChngStatus.setOnClickListener(view -> {
            onStatusClickListener.onClicked(product, position);
        });

        holder.btnDlt.setOnClickListener(view -> {
            // Delete reaches the listener only after the user confirms with Yes; No just closes
            // the dialog.
            new AlertDialog.Builder(context)
                    .setMessage("Do you really want to delete this product?")
                    .setPositiveButton("Yes", (dialogInterface, i) -> {
                        onDeleteClickListener.onClicked(product, position);
                    })
                    .setNegativeButton("No", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }).show();
        });

        holder.btnEdit.setOnClickListener(view -> {
            // The product is passed serialized with Gson under the extra key product, so the edit
            // screen must read it back from JSON.
            context.startActivity(
                    new Intent(context, EditProductActivity2.class)
                            .putExtra("product", new Gson().toJson(product)));
            Transitions.startActivity(context);
        });

        holder.btnBarCode.setOnClickListener(view -> {
            onAddBarCodeClickListener.onClicked(product, position);
        });
    }

    public void setOnStatusClickListener(OnStatusClickListener onStatusClickListener) {
        this.onStatusClickListener = onStatusClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnAddBarCodeClickListener(OnAddBarCodeClickListener onAddBarCodeClickListener) {
        this.onAddBarCodeClickListener = onAddBarCodeClickListener;
    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgProduct, imgStatus;

        private TextView textTitle, textUnit, textStatus, btnAdd;

        private TextInputEditText fieldMrp, fieldRate, fieldCurrentStock, fieldNewStock;

        private TextInputLayout tilAddStock;

        private LinearLayout btnChngStatus, btnDlt, btnEdit, layoutStatus, btnBarCode, layoutStock;

        /**
         * One dialog per holder, built with the adapter context; it shows progressMessage, which
         * setData sets according to the host activity.
         */
        private ProgressDialog progressDialog;

        /**
         * Default label, kept when setData matches none of the known activities.
         */
        private String progressMessage = "Adding...";

        MyViewHolder(@NonNull View view) {
            super(view);
            tilAddStock = view.findViewById(R.id.tilAddStock);
            // The new-stock field is hidden only on the my-products screen.
            if (activity.equals(MyProductsActivity.class.getSimpleName())) {
                tilAddStock.setVisibility(View.GONE);
            }
            imgProduct = view.findViewById(R.id.imgProduct);
            textTitle = view.findViewById(R.id.textTitle);
            fieldMrp = view.findViewById(R.id.fieldMrp);
            fieldRate = view.findViewById(R.id.fieldRate);
            textUnit = view.findViewById(R.id.textUnit);
            fieldCurrentStock = view.findViewById(R.id.fieldCurrentStock);
            // Current stock is shown but cannot be edited; after a successful stock change its
            // text is the base for the new stock value.
            fieldCurrentStock.setEnabled(false);
            fieldNewStock = view.findViewById(R.id.fieldAddStock);
            btnAdd = view.findViewById(R.id.btnAdd);
            btnBarCode = view.findViewById(R.id.btnBarCode);
            btnChngStatus = view.findViewById(R.id.btnChngStatus);
            btnDlt = view.findViewById(R.id.btnDlt);
            btnEdit = view.findViewById(R.id.btnEdit);
            layoutStatus = view.findViewById(R.id.layoutStatus);
            if (activity.equals(MyProductsActivity.class.getSimpleName())) {
                layoutStatus.setVisibility(View.VISIBLE);
            } else {
                layoutStatus.setVisibility(View.GONE);
            }
            textStatus = view.findViewById(R.id.textStatus);
            imgStatus = view.findViewById(R.id.imgStatus);
            progressDialog = new ProgressDialog(context);

            layoutStock = view.findViewById(R.id.layoutStock);
            // Stock fields are hidden whenever Storage.isService returns true for this context.
            if (Storage.isService(context)) {
                layoutStock.setVisibility(View.GONE);
            } else {
                layoutStock.setVisibility(View.VISIBLE);
            }
        }

        private void setData(Product product) {
            // The image path is appended to the product image base. Glide caches both the source
            // and the transformed image on disk, and dontAnimate skips the fade when recycled rows
            // are rebound.
            Glide.with(context)
                    .load(BaseURL.IMG_PRODUCT_URL + product.getImage())
                    .centerCrop()
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgProduct);
            textTitle.setText(product.getTitle());
            fieldMrp.setText(product.getMrp());
            fieldRate.setText(product.getRate());
            fieldCurrentStock.setText(product.getStock());
            textUnit.setText(product.getUnit());

            // Each known host activity sets the button look, its progress label and the stock
            // hint; the purchase and sale screens also lock MRP and rate so that only the quantity
            // can be entered.
            if (activity.equals(MyProductsActivity.class.getSimpleName())
                    | activity.equals(ProductsHistoryActivity.class.getSimpleName())) {
                btnAdd.setTextSize(14);
                btnAdd.setBackground(context.getResources().getDrawable(R.drawable.btn_primary));
                btnAdd.setText(context.getString(R.string.btn_update_product));
                progressMessage = "Updating...";
                tilAddStock.setHint(context.getString(R.string.field_new_stock));
            } else if (activity.equals(AllProductsActivity.class.getSimpleName())) {
                btnAdd.setTextSize(14);
                btnAdd.setBackground(context.getResources().getDrawable(R.drawable.btn_primary));
                btnAdd.setText(context.getString(R.string.btn_add_product));
                progressMessage = "Adding...";
                tilAddStock.setHint(context.getString(R.string.field_new_stock));
            } else if (activity.equals(StockPurchaseActivity.class.getSimpleName())) {
                btnAdd.setBackground(context.getResources().getDrawable(R.drawable.btn_primary_green));
                btnAdd.setTextSize(12);
                btnAdd.setText(context.getString(R.string.btn_purchase));
                progressMessage = "Purchasing...";
                tilAddStock.setHint(context.getString(R.string.field_new_stock));
                fieldMrp.setEnabled(false);
                fieldRate.setEnabled(false);
            } else if (activity.equals(StockSellActivity.class.getSimpleName())) {
                btnAdd.setBackground(context.getResources().getDrawable(R.drawable.btn_primary_red));
                btnAdd.setTextSize(14);
                btnAdd.setText(context.getString(R.string.btn_sell));
                progressMessage = "Selling...";
                tilAddStock.setHint(context.getString(R.string.field_less_stock));
                fieldMrp.setEnabled(false);
                fieldRate.setEnabled(false);
            }

            if (activity.equals(MyProductsActivity.class.getSimpleName())) {
                // Status is compared with the string 1, which shows Enabled with the on toggle;
                // any other value shows Disabled with the off toggle.
                if (product.getStatus().equals("1")) {
                    textStatus.setText(context.getString(R.string.enabled));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
                    imgStatus.setImageResource(R.drawable.ic_toggle_on_24dp);
                } else {
                    textStatus.setText(context.getString(R.string.disabled));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorChocoGray));
                    imgStatus.setImageResource(R.drawable.ic_toggle_off_24dp);
                }
            }

            // The barcode button appears only on the my-products screen, and there only when
            // Storage.isService returns false.
            if (activity.equals(MyProductsActivity.class.getSimpleName())) {
                if (Storage.isService(context)) {
                    btnBarCode.setVisibility(View.GONE);
                } else {
                    btnBarCode.setVisibility(View.VISIBLE);
                }
            } else {
                btnBarCode.setVisibility(View.GONE);
            }
        }

        /**
         * Validates the row's fields, sends one POST to PRODUCT_UPDATE and, when the response
         * status is true, updates the local lists and redraws them. MRP and rate must both be
         * non-empty; if MRP is missing it gets focus and an error, otherwise the rate field does.
         */
        private void addProductToMyProducts(Product product, int position) {
            if (NetworkConnection.connectionChecking(context)) {
                String mrp = Objects.requireNonNull(fieldMrp.getText()).toString();
                String rate = Objects.requireNonNull(fieldRate.getText()).toString();
                String addStock = Objects.requireNonNull(fieldNewStock.getText()).toString();

                if (!mrp.isEmpty() && !rate.isEmpty()) {
                    if (activity.equals(StockSellActivity.class.getSimpleName())
                            | activity.equals(StockPurchaseActivity.class.getSimpleName())) {
                        // Purchase and sale need a quantity, while other screens may send an empty
                        // stockqty.
                        if (addStock.isEmpty()) {
                            Alerts.toast(context, "Stock required");
                            return;
                        }
                    }

                    if (activity.equals(StockSellActivity.class.getSimpleName())) {
                        // A sale larger than the product's stock is refused. For example, with
                        // stock 10 a quantity of 3 passes and becomes -3, while a quantity of 12
                        // shows the Not allowed toast.
                        if (Integer.parseInt(addStock) > Integer.parseInt(product.getStock())) {
                            Alerts.toast(context, "Not allowed");
                            return;
                        } else {
                            // a sale is sent as a negative stock quantity
                            addStock = "-" + addStock;
                        }
                    }

                    showProgress(true);
                    // addStock is reassigned above, so it is copied into an effectively final
                    // variable that the lambda and getParams below can capture.
                    String finalAddStock = addStock;
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.PRODUCT_UPDATE, response -> {
                        showProgress(false);
                        Log.d(TAG, "addProductToMyProducts: resposne = " + response);
                        try {
                            // The response must hold a result object with status and message; a
                            // missing key or a body that is not JSON goes to the JSONException
                            // branch, which toasts the exception message.
                            JSONObject resultObj = new JSONObject(response).getJSONObject("result");
                            String status = resultObj.getString("status");
                            String message = resultObj.getString("message");
                            // Status is matched against true ignoring case; any other value shows
                            // the server message as it is.
                            if (status.toLowerCase().equals("true")) {
                                if (activity.equals(AllProductsActivity.class.getSimpleName())) {
                                    // Once added, the product no longer belongs in the
                                    // all-products list, so it leaves the full and the shown list.
                                    products.remove(product);
                                    filteredProducts.remove(product);
                                } else {
                                    // On the other screens the entered MRP and rate are written
                                    // into the Product object, so the row keeps them after the
                                    // redraw.
                                    product.setMrp(mrp);
                                    product.setRate(rate);
                                    if (activity.equals(StockPurchaseActivity.class.getSimpleName())
                                            | activity.equals(StockSellActivity.class.getSimpleName())) {
                                        String currentStock = Objects.requireNonNull(fieldCurrentStock.getText()).toString();

                                        if (activity.equals(StockSellActivity.class.getSimpleName())) {
                                            // The minus sign added for a sale is stripped before
                                            // subtracting. With 10 shown, a sale of 3 gives 7, and
                                            // a purchase of 5 gives 15.
                                            product.setStock(String.valueOf((Integer.parseInt(currentStock)) - Integer.parseInt(finalAddStock.replace("-", ""))));
                                        } else {
                                            product.setStock(String.valueOf((Integer.parseInt(currentStock)) + Integer.parseInt(finalAddStock)));
                                        }
                                    }
                                    // The product was changed in place, and this puts it back at
                                    // the index where indexOf finds it.
                                    products.set(products.indexOf(product), product);
                                }
                                // A full redraw shows removed rows and new values, and the
                                // new-stock field is cleared for the next entry.
                                notifyDataSetChanged();
                                fieldNewStock.setText("");
                                Alerts.toast(context, message + " Successfully");
                            } else {
                                Alerts.toast(context, message);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "addProductToMyProducts: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                        // Network and server errors close the progress dialog and are passed to
                        // Alerts.handleVolleyError.
                        showProgress(false);
                        Alerts.handleVolleyError(error, "addProductToMyProducts", context);
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> formData = new HashMap<>();
                            // Form fields for the POST. rewards is always sent empty, and
                            // update_type marks the request as a stock change on the purchase and
                            // sale screens and as a product update elsewhere.
                            formData.put("store_id", Storage.userStoreId(context));
                            formData.put("product_id", product.getId());
                            formData.put("mrp", mrp);
                            formData.put("price", rate);
                            formData.put("rewards", "");
                            formData.put("stockqty", finalAddStock);
                            formData.put("unit", product.getUnit());
                            if (activity.equals(StockPurchaseActivity.class.getSimpleName())
                                    | activity.equals(StockSellActivity.class.getSimpleName())) {
                                formData.put("update_type", "stock_update");
                            } else {

                                formData.put("update_type", "product_update");
                            }
                            Log.d(TAG, "getParams: addProductToMyProducts -> formData = " + formData);
                            return formData;
                        }
                    };
                    // The request goes on the app's shared queue, and its callbacks run later,
                    // after this method has returned.
                    AppController.getInstance().addToRequestQueue(stringRequest);
                } else if (mrp.isEmpty()) {
                    fieldMrp.requestFocus();
                    fieldMrp.setError("MRP is required");
                } else {
                    fieldRate.requestFocus();
                    fieldRate.setError("Rate is required");
                }
            } else {
                // When offline, the NoInternetConnection screen is opened and nothing is sent.
                context.startActivity(new Intent(context, NoInternetConnection.class));
                Transitions.startActivity(context);
            }
        }


        /**
         * Every path that shows the dialog dismisses it again in both the success and the error
         * callback.
         */
        private void showProgress(boolean show) {
            if (show) {
                progressDialog.setMessage(progressMessage);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Product> result;
                if (charString.isEmpty()) {
                    result = products;
                } else {
                    List<Product> filteredList = new ArrayList<>();
                    for (Product row : products) {
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getId().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list is replaced before the redraw; products keeps every item, so
                // the next search still sees them all.
                filteredProducts = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
