/*
 * Shows categories in the same list_item_category rows as CategoryAdapter, with the same title and
 * image loading. It does not check which screen hosts it: every tap goes to the registered click
 * listener, and long presses are not handled. The screen must call setOnCategoryClickListener
 * before items can be tapped.
 */
package quabelia.city.driver.adapters.category;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnCategoryClickListener;
import quabelia.city.driver.models.Category;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.MyViewHolder> {

    private Context context;
    private ArrayList<Category> categories;
    /**
     * Built from CategoryAdapter's class name, so this adapter's log lines appear under that tag.
     */
    private String TAG = CategoryAdapter.class.getSimpleName();
    private OnCategoryClickListener onCategoryClickListener;

    public CategoryAdapter2(ArrayList<Category> categories) {
        this.categories = categories;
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

        // The lambda captures this row's category at bind time. If no listener has been set, the
        // tap throws a NullPointerException.
        holder.itemView.setOnClickListener(v -> onCategoryClickListener.onClicked(category));
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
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

            String imgUrl = BaseURL.IMG_CATEGORY_URL + category.getImage();
            // Only a string that isValidUrl accepts is handed to Picasso. Anything else shows the
            // broken-image placeholder immediately.
            if (URLUtil.isValidUrl(imgUrl)) {
                Picasso.with(context).load(imgUrl).into(imgCategory, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // A failed load falls back to the placeholder, so a recycled row does not
                        // keep the previous category's image.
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
