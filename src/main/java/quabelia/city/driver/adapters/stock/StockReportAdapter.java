/*
 * Lists products as a stock report in a RecyclerView, each row showing an image, title, id, stock,
 * total purchase, total sales and a formatted unit, and narrows the rows with a search filter.
 * products keeps the full list and filteredProducts the rows shown; both begin as the same list.
 * The filter replaces filteredProducts and then redraws. Rows have no click handling. The context
 * saved in onCreateViewHolder is read later by setData for Glide and for string formatting.
 */
package quabelia.city.driver.adapters.stock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Product;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class StockReportAdapter extends RecyclerView.Adapter<StockReportAdapter.MyViewHolder>
        implements Filterable {

    private String TAG = StockReportAdapter.class.getSimpleName();
    private Context context;
    private List<Product> products;
    private List<Product> filteredProducts;

    public StockReportAdapter(List<Product> products) {
        this.products = products;
        this.filteredProducts = products;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_stock_report, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Product product = filteredProducts.get(position);
        holder.setData(product);

    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Suppresses lint's DefaultLocale warning for the toLowerCase calls below, which use
            // the device's default locale.
            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the filter's thread; the shown list changes only in publishResults.
                List<Product> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // For an empty query, the new list is dropped and the full products list
                    // itself is returned, so every row shows again.
                    filteredList = products;
                } else {
                    // Match by title (case-insensitive) or by id
                    for (Product row : products) {
                        // Only the title comparison is case-insensitive; the id check uses the
                        // query as typed. For an id "P7", the query "p7" does not match by id but
                        // "P7" does.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())
                                || row.getId().contains(charSequence)) {
                            filteredList.add(row);
                        }

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // notifyDataSetChanged redraws every row, as no per-item diff is made between the
                // old and new lists.
                filteredProducts = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView
                textTitle,
                textProductId,
                textUnit,
                textStock,
                textTotalPurchase,
                textTotalSales;

        MyViewHolder(View view) {
            super(view);

            imgProduct = view.findViewById(R.id.imgProduct);
            textTitle = view.findViewById(R.id.textTitle);
            textProductId = view.findViewById(R.id.textProductId);
            textStock = view.findViewById(R.id.textStock);
            textTotalPurchase = view.findViewById(R.id.textTotalPurchase);
            textTotalSales = view.findViewById(R.id.textTotalSales);
            textUnit = view.findViewById(R.id.textUnit);
        }

        private void setData(Product product) {
            // Uses the same loading setup as the history list: IMG_PRODUCT_URL plus the image
            // name, a colour placeholder, full disk caching and no fade.
            Glide.with(context)
                    .load(BaseURL.IMG_PRODUCT_URL + product.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgProduct);
            textTitle.setText(product.getTitle());
            textProductId.setText(product.getId());
            textStock.setText(product.getStock());
            textTotalPurchase.setText(product.getTotalPurchase());
            textTotalSales.setText(product.getTotalSales());
            // The unit text comes from the str_unit format string, with the unit value and the
            // unit name as its two arguments, so their arrangement is set in that string resource.
            textUnit.setText(context.getString(R.string.str_unit, product.getUnitValue(), product.getUnit()));
        }
    }

}
