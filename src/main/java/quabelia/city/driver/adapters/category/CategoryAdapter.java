/*
 * Shows categories as rows with a title and a remotely loaded image. What a tap or long press does
 * depends on the hosting screen, found by comparing the simple class name of the context with
 * MyCategoriesActivity and MySubCategoriesActivity. On those two screens, taps and long presses
 * are passed to listeners the screen registers. Anywhere else, a tap opens a product list and
 * passes the category id, and a long press is left unhandled.
 */
package quabelia.city.driver.adapters.category;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.categorie.MyCategoriesActivity;
import quabelia.city.driver.acts.categorie.MySubCategoriesActivity;
import quabelia.city.driver.acts.products.AllProductsActivity;
import quabelia.city.driver.acts.products.MyProductsActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnCategoryClickListener;
import quabelia.city.driver.listener.OnCategoryLongClickListener;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Transitions;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Category> categories;
    /**
     * When true, a tap outside the category screens opens AllProductsActivity instead of
     * MyProductsActivity.
     */
    private boolean requireAll;
    private String TAG = CategoryAdapter.class.getSimpleName();
    private OnCategoryClickListener onCategoryClickListener;
    private OnCategoryLongClickListener onCategoryLongClickListener;

    public CategoryAdapter(ArrayList<Category> categories, boolean requireAll) {
        this.categories = categories;
        this.requireAll = requireAll;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.setData(category);

        holder.itemView.setOnClickListener(v -> {
            // The check compares class names, so it matches only if the parent's context is the
            // activity itself. A wrapped context takes the product-list branch.
            String currentClass = context.getClass().getSimpleName();

            String categoryClass = MyCategoriesActivity.class.getSimpleName();
            String subCategoryClass = MySubCategoriesActivity.class.getSimpleName();

            // The non-short-circuit | evaluates both comparisons, but the result is the same as
            // with ||.
            if (currentClass.equals(categoryClass) | currentClass.equals(subCategoryClass)) {
                onCategoryClickListener.onClicked(category);
            } else {
                // send this category details to products screen
                Intent intent = new Intent(context, MyProductsActivity.class);
                // This replaces the MyProductsActivity intent built on the line above, so only one
                // activity is started.
                if (requireAll) intent = new Intent(context, AllProductsActivity.class);

                // The receiving product screen has to read the id under this same "key_id" extra
                // name.
                intent.putExtra("key_id", category.getId());
                context.startActivity(intent);
                Transitions.startActivity(context);
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            String currentClass = context.getClass().getSimpleName();

            String categoryClass = MyCategoriesActivity.class.getSimpleName();
            String subCategoryClass = MySubCategoriesActivity.class.getSimpleName();

            if (currentClass.equals(categoryClass) | currentClass.equals(subCategoryClass)) {

                // On the sub-category screen the "All" entry cannot be edited; a toast is shown
                // instead of calling the listener. (That screen leaves it out of its grids.)
                if (currentClass.equals(subCategoryClass)) {
                    // The comparison ignores case, so "All", "ALL" and "all" are all blocked.
                    if (category.getTitle().equalsIgnoreCase("all")) {
                        Alerts.toast(context, "You can't edit the default category");
                    } else {
                        onCategoryLongClickListener.onClicked(category);
                    }
                } else {
                    onCategoryLongClickListener.onClicked(category);
                }
                // Handled, so the release does not run the ordinary click handler as well.
                return true;
            }

            // Elsewhere the long press is unhandled, so on release the ordinary click handler runs.
            return false;
        });
    }

    /**
     * Required on the category and sub-category screens; if it is never set, a tap there throws a
     * NullPointerException.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    /**
     * Required on the same two screens; an unset listener throws when a long press reaches it.
     */
    public void setOnCategoryLongClickListener(OnCategoryLongClickListener onCategoryLongClickListener) {
        this.onCategoryLongClickListener = onCategoryLongClickListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private ImageView imgCategory;

        private MyViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            imgCategory = itemView.findViewById(R.id.imgCategory);
        }

        private void setData(Category category) {
            textTitle.setText(category.getTitle());

            // The image name is appended to IMG_CATEGORY_URL as is. A string that isValidUrl
            // rejects gets the broken-image placeholder without any network request.
            String imgUrl = BaseURL.IMG_CATEGORY_URL + category.getImage();
            if (URLUtil.isValidUrl(imgUrl)) {
                Picasso.with(context).load(imgUrl).into(imgCategory, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // A failed download or decode ends here, so the row shows the placeholder
                        // instead of a blank or stale image.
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
