/*
 * Shows products in a RecyclerView with an image, title, MRP, rate, unit and a read-only stock
 * field, and narrows the rows shown by a search text. The full list stays in products, while
 * filteredProducts holds the rows on screen; both start as the same list. getFilter swaps
 * filteredProducts in publishResults and then redraws every row. Each row's edit button hands its
 * Product to the listener from setOnProductItemClickListener. onCreateViewHolder stores the
 * parent's context in a shared field that both the holder's constructor and setData read.
 */
package quabelia.city.driver.adapters.product;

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
import quabelia.city.driver.listener.OnProductItemClickListener;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Storage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductHistoryAdapter extends RecyclerView.Adapter<ProductHistoryAdapter.MyViewHolder>
        implements Filterable {

    private String TAG = ProductAdapter.class.getSimpleName();
    private Context context;
    private List<Product> products;
    private List<Product> filteredProducts;
    private OnProductItemClickListener onProductItemClickListener;


    public ProductHistoryAdapter(List<Product> products) {
        this.products = products;
        this.filteredProducts = products;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // This assignment has to come before new MyViewHolder, because the holder constructor
        // passes context to Storage.isService and setData gives it to Glide.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_product_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Product product = filteredProducts.get(position);
        holder.setData(product);
        // Captures the Product itself rather than the position, so a tap reports the row bound
        // here even after the filter changes. The listener is called without a null check, so it
        // must be set first.
        holder.btnEdit.setOnClickListener(v -> {
            onProductItemClickListener.onClicked(product);
        });

    }

    public void setOnProductItemClickListener(OnProductItemClickListener onProductItemClickListener) {
        this.onProductItemClickListener = onProductItemClickListener;
    }

    @Override
    public int getItemCount() {
        return filteredProducts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Product> result;
                // An empty query hands back the full products list itself, not a copy, so every
                // row shows again.
                if (charString.isEmpty()) {
                    result = products;
                } else {
                    // Match by title (case-insensitive) or by id
                    List<Product> filteredList = new ArrayList<>();
                    for (Product row : products) {
                        // The title test lowercases both sides, while the id test uses the raw
                        // query. With an id of "AB12", the query "ab" matches only if the title
                        // contains it, while "AB1" matches by id.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())
                                || row.getId().contains(charSequence)) {
                            filteredList.add(row);
                        }

                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering; notifyDataSetChanged rebinds all
                // rows, since no per-item change set is computed.
                filteredProducts = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgProduct;
        private TextView textTitle, textUnit;
        private TextInputEditText fieldMrp, fieldRate, fieldCurrentStock;
        private TextView btnEdit;

        MyViewHolder(View view) {
            super(view);

            imgProduct = view.findViewById(R.id.imgProduct);
            textTitle = view.findViewById(R.id.textTitle);
            fieldMrp = view.findViewById(R.id.fieldMrp);
            fieldRate = view.findViewById(R.id.fieldRate);
            textUnit = view.findViewById(R.id.textUnit);
            fieldCurrentStock = view.findViewById(R.id.fieldCurrentStock);
            TextInputLayout tilCurrentStock = view.findViewById(R.id.tilCurrentStock);
            // Service accounts have no stock to show
            if (Storage.isService(context)) {
                tilCurrentStock.setVisibility(View.GONE);
            } else {
                tilCurrentStock.setVisibility(View.VISIBLE);
            }

            // Disabled so the stock value is shown but cannot be typed into.
            fieldCurrentStock.setEnabled(false);
            btnEdit = view.findViewById(R.id.btnEdit);
        }

        private void setData(Product product) {
            // The image URL is IMG_PRODUCT_URL followed by the product's image name. The
            // placeholder colour shows until loading ends, DiskCacheStrategy.ALL keeps both source
            // and resized data on disk, and dontAnimate drops the fade so recycled rows switch
            // images at once.
            Glide.with(context)
                    .load(BaseURL.IMG_PRODUCT_URL + product.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgProduct);
            textTitle.setText(product.getTitle());
            fieldMrp.setText(product.getMrp());
            fieldRate.setText(product.getRate());
            fieldCurrentStock.setText(product.getStock());
            textUnit.setText(product.getUnit());
        }
    }

}
