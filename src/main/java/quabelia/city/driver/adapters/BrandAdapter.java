/*
 * Shows a searchable list of brands, each row with its title and an image loaded by Picasso, and
 * opens a product screen for the tapped brand. The constructor stores one list as both the full
 * list and the shown list. The Filter from getFilter replaces only the shown list, and
 * onBindViewHolder and getItemCount read that shown list, so positions refer to the current filter
 * result. The context field is taken from the parent in onCreateViewHolder and then used by
 * binding, clicks and image loading, so it must be set before any row binds. RecyclerView's
 * create-then-bind order ensures that.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.AllProductsActivity;
import quabelia.city.driver.acts.products.MyProductsActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Brand;
import quabelia.city.driver.utils.Transitions;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.MyViewHolder> implements Filterable {
    private String TAG = BrandAdapter.class.getSimpleName();
    /**
     * brands is the source for every filter pass. filteredBrands starts as the same list object
     * and is swapped for a new list whenever a non-empty query is published.
     */
    private List<Brand> brands, filteredBrands;
    private Context context;
    /**
     * Chooses the screen opened on a tap: true opens AllProductsActivity and false opens
     * MyProductsActivity. Both receive the brand id under the "brand" extra.
     */
    private boolean requireAll;

    public BrandAdapter(ArrayList<Brand> brands, boolean requireAll) {
        this.brands = brands;
        this.filteredBrands = brands;
        this.requireAll = requireAll;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Brand brand = filteredBrands.get(position);
        holder.setData(brand);
        // The lambda captures this row's brand, so a tap sends that brand's id until the row is
        // rebound, even after the list is filtered again.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MyProductsActivity.class);
            if (requireAll) {
                intent = new Intent(context, AllProductsActivity.class);
            }
            intent.putExtra("brand", brand.getId());
            context.startActivity(intent);
            // Runs after startActivity, so the transition helper applies to the activity that was
            // just launched.
            Transitions.startActivity(context);
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<Brand> result;
                // An empty query returns the full list itself, not a copy, so clearing the search
                // shows every brand again.
                if (charString.isEmpty()) {
                    result = brands;
                } else {
                    List<Brand> filteredList = new ArrayList<>();
                    for (Brand row : brands) {
                        // match on title or id
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getId().contains(charSequence)) {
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
                // Runs on the UI thread after performFiltering. notifyDataSetChanged redraws every
                // row because no per-item difference is computed.
                filteredBrands = (ArrayList<Brand>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredBrands.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private ImageView imgCategory;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            imgCategory = itemView.findViewById(R.id.imgCategory);
        }

        private void setData(Brand brand) {
            textTitle.setText(brand.getTitle());
            // The stored image name is appended to the fixed brand image base. A URL that passes
            // isValidUrl can still fail to load, and onError handles that case.
            String imgUrl = BaseURL.IMG_BRAND_URL + brand.getImage();
            if (URLUtil.isValidUrl(imgUrl)) {
                Picasso.with(context).load(imgUrl).into(imgCategory, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // On a failed load, the broken-image drawable replaces whatever the
                        // recycled view was showing.
                        Log.e(TAG, "onError: imgCategory -> Invalid image url");
                        imgCategory.setImageResource(R.drawable.img_broken_img);
                    }
                });
            } else {
                imgCategory.setImageResource(R.drawable.img_broken_img);
            }
        }
    }
}
