/*
 * Shows a list of DetailItem rows in a RecyclerView, each with a title, a description, a divider
 * and a remove button. onCreateViewHolder inflates one row layout and MyViewHolder caches its
 * child views. onBindViewHolder fills those views from the item at the given position and sends
 * remove taps, with the row position, to the listener set through setOnItemClickListener.
 */
package quabelia.city.driver.adapters.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.OnItemClickListener;
import quabelia.city.driver.models.DetailItem;

import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.MyViewHolder> {

    private static String TAG = ProductDetailAdapter.class.getSimpleName();
    private Context context;
    private List<DetailItem> items;
    private OnItemClickListener onItemClickListener;

    public ProductDetailAdapter(List<DetailItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_product_detail, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final DetailItem item = items.get(position);
        holder.setData(item);
        // The last row has no divider below it
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The listener is called without a null check, so setOnItemClickListener must run before
        // any remove tap. The position sent is the one from this bind, so the adapter must be
        // notified after items change for taps to report current indices.
        holder.btnRemove.setOnClickListener(view -> onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up its four views once per inflated row, so each bind only sets text and visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView textTitle, textDescription;
        private ImageView btnRemove;

        public MyViewHolder(View view) {
            super(view);

            textTitle = view.findViewById(R.id.textTitle);
            textDescription = view.findViewById(R.id.textDescription);
            divider = view.findViewById(R.id.divider);
            btnRemove = view.findViewById(R.id.btnRemove);
        }

        private void setData(DetailItem item) {
            textTitle.setText(item.getTitle());
            textDescription.setText(item.getDescription());
        }
    }

}
