/*
 * Shows products as image-and-title rows in a RecyclerView and passes the product of a tapped row
 * to an OnProductItemClickListener. Glide loads each image from the product image base address
 * followed by the product's image path. A Filter narrows the shown list to products whose title
 * contains the query ignoring case, or whose id contains it, while the list given to the
 * constructor stays the source for every search. An empty query shows the full list again.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter2 extends RecyclerView.Adapter<ProductAdapter2.MyViewHolder> implements Filterable {

    private Context context;

    private String TAG = ProductAdapter2.class.getSimpleName();

    private OnProductItemClickListener onProductItemClickListener;

    /**
     * getItemCount and onBindViewHolder read filteredProducts; it starts as the caller's list
     * itself and is replaced each time a filter result is published.
     */
    private List<Product> products, filteredProducts;

    public ProductAdapter2(List<Product> products) {
        this.products = products;
        filteredProducts = products;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is saved here for Glide in setData, so binding relies on a holder having
        // been created first.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_product2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Product product = filteredProducts.get(position);
        holder.setData(product);

        holder.itemView.setOnClickListener(view -> {
            // The product itself is passed, not the position, so the listener gets the tapped item
            // even while the list is filtered. The listener is called with no null check, so it
            // must be set before rows can be tapped.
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

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgProduct;

        private TextView textTitle;

        MyViewHolder(@NonNull View view) {
            super(view);
            imgProduct = view.findViewById(R.id.imgProduct);
            textTitle = view.findViewById(R.id.textTitle);
        }

        private void setData(Product product) {
            // No centerCrop is applied here, so the image view's own scale type decides how the
            // image fits.
            Glide.with(context)
                    .load(BaseURL.IMG_PRODUCT_URL + product.getImage())
                    .placeholder(R.color.colorImgPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imgProduct);
            textTitle.setText(product.getTitle());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query returns the full list object. Otherwise a new list collects rows
                // whose lowercased title contains the lowercased query, or whose id contains the
                // query unchanged, so matching on id is case-sensitive.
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
                // Only the shown list is replaced before everything is redrawn; products keeps
                // every item for the next filter.
                filteredProducts = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
