/*
 * Shows each vehicle type as a row with its name and a remote image, and highlights any row whose
 * item reports itself as selected. A tap reports only the row position to the item click listener.
 * The adapter never changes the selection flag itself, so a new highlight appears only when rows
 * are bound again.
 */
package quabelia.city.driver.adapters.driver;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnItemClickListener;
import quabelia.city.driver.models.Vehicle;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists vehicle types with their image and
 * highlights the selected one
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.MyViewHolder> {

    private String TAG = VehicleAdapter.class.getSimpleName();

    private ArrayList<Vehicle> items;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public VehicleAdapter(ArrayList<Vehicle> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached for Picasso in setData; it is set here, before any row binds.
        context = parent.getContext();
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_vehicle, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Vehicle item = items.get(position);
        holder.setData(item);

        // The listener is read at tap time, so it must be set before the first tap; a null
        // listener would throw.
        holder.itemView.setOnClickListener(view ->
                onItemClickListener.onClicked(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private ImageView imgVehicle;
        private LinearLayout layoutParent;

        private MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            imgVehicle = view.findViewById(R.id.imgVehicle);
            layoutParent = view.findViewById(R.id.layoutParent);
        }

        private void setData(Vehicle item) {
            textTitle.setText(item.getName());

            // The URL is the fixed vehicle-type prefix from BaseURL followed by the item's image
            // name, so a prefix ending in "/" plus "car.png" forms the full path.
            String imgUrl = BaseURL.IMG_VEHICLE_TYPE + item.getImage();
            Log.d(TAG, "setData: imgUrl = " + imgUrl);
            // Picasso loads the image asynchronously into the view, using the adapter's cached
            // context.
            Picasso.with(context)
                    .load(imgUrl)
                    .into(imgVehicle);

            // Both branches set a background, so a recycled row drops the highlight of the vehicle
            // it showed before.
            if (item.isSelected()) {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle_selected);
            } else {
                layoutParent.setBackgroundResource(R.drawable.bg_vehicle);
            }
        }
    }
}
