/*
 * Renders dashboard tiles, each with a title, an action label, a count and an icon, and reports
 * taps by position to one listener registered through setOnItemClickListener. The adapter only
 * displays the list it was given; what a position means is left to the listener. The click lambda
 * calls the listener with no null check, so it must be set before the first tap.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.OnItemClickListener;
import quabelia.city.driver.models.DashboardItem;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.MyViewHolder> {
    private ArrayList<DashboardItem> dashboardItems;
    private Context context;
    /**
     * A single listener is shared by every row. The lambdas read this field at tap time, so
     * replacing it also affects rows that are already bound.
     */
    private OnItemClickListener onItemClickListener;

    public DashboardAdapter(ArrayList<DashboardItem> dashboardItems) {
        this.dashboardItems = dashboardItems;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_dashboard, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        DashboardItem dashboardItem = dashboardItems.get(position);
        holder.setData(dashboardItem);
        holder.itemView.setOnClickListener(v -> {
            // Reports only the position captured at bind time, not the DashboardItem itself.
            onItemClickListener.onClicked(position);
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dashboardItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle, textActionTitle, textCount;
        private ImageView imgIcon;
        private LinearLayout btnViewDetails;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textActionTitle = itemView.findViewById(R.id.textActionTitle);
            textCount = itemView.findViewById(R.id.textCount);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            btnViewDetails = itemView.findViewById(R.id.btnViewDetails);
        }

        private void setData(DashboardItem dashboardItem) {
            textTitle.setText(dashboardItem.getTitle());
            textActionTitle.setText(dashboardItem.getActionTitle());
            textCount.setText(dashboardItem.getCount());
            // getIcon has to supply a drawable resource id, because setImageResource loads the
            // image by id.
            imgIcon.setImageResource(dashboardItem.getIcon());
        }
    }
}
