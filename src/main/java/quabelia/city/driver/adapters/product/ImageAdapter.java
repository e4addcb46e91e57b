/*
 * Shows a list of images in a RecyclerView, binding each item from its local URI or, when it has
 * only a URL, loading it with Picasso from the product image base address. Each row has a remove
 * button that reports its position to an OnItemClickListener set through setOnItemClickListener,
 * except on the first row, where the button is hidden. The adapter keeps the list passed to its
 * constructor, not a copy, so callers change the data by changing that list and notifying the
 * adapter.
 */
package quabelia.city.driver.adapters.product;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnItemClickListener;
import quabelia.city.driver.models.MyFile;
import quabelia.city.driver.utils.NetworkUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created;
     * onBindViewHolder relies on it for Picasso and the connectivity check.
     */
    private Context context;

    private ArrayList<MyFile> items;

    private String TAG = ImageAdapter.class.getSimpleName();

    private OnItemClickListener onItemClickListener;

    public ImageAdapter(ArrayList<MyFile> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyFile item = items.get(position);
        // A recycled view drops the load and the image of its previous item. A local URI takes
        // precedence over the URL. If both are null, the default image stays.
        Picasso.with(context).cancelRequest(holder.img);
        holder.img.setImageResource(R.drawable.img_default);
        if (item.getUri() != null) {
            holder.img.setImageURI(item.getUri());
        } else {
            if (item.getUrl() != null) {
                // The item's URL is appended to the base as it is, with no separator added.
                String imageUrl = BaseURL.IMG_PRODUCT_URL + item.getUrl();
                Log.d(TAG, "onBindViewHolder: imageUrl = " + imageUrl);
                // When offline no load is started, so the view keeps the default image.
                if (NetworkUtils.isConnected(context)) {
                    Picasso.with(context)
                            .load(imageUrl)
                            .placeholder(R.drawable.img_default)
                            .into(holder.img, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.e(TAG, "onError: image loading failed");
                                    // On failure the placeholder is replaced by the broken-image
                                    // drawable.
                                    holder.img.setImageResource(R.drawable.img_broken_img);
                                }
                            });
                }
            }
        }

        // The first item has no remove button, so this adapter never offers its removal.
        if (position == 0) {
            holder.btnRemoveImg.setVisibility(View.GONE);
        } else {

            holder.btnRemoveImg.setVisibility(View.VISIBLE);
        }

        // The position is the one captured at bind time. The listener is called with no null
        // check, so setOnItemClickListener must be called before a row can be tapped.
        holder.btnRemoveImg.setOnClickListener(view -> {
            onItemClickListener.onClicked(position);
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img, btnRemoveImg;

        private MyViewHolder(@NonNull View view) {
            super(view);
            img = view.findViewById(R.id.img);
            btnRemoveImg = view.findViewById(R.id.btnRemoveImage);
        }
    }
}
