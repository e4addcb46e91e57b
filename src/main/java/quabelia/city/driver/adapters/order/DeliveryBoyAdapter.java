/*
 * Feeds a RecyclerView with one row per DeliveryBoy, showing each name and passing the tapped
 * row's DeliveryBoy to the listener registered through setOnDeliveryBoySelectListener.
 */
package quabelia.city.driver.adapters.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.OnDeliveryBoySelectListener;
import quabelia.city.driver.models.DeliveryBoy;

import java.util.ArrayList;

public class DeliveryBoyAdapter extends RecyclerView.Adapter<DeliveryBoyAdapter.MyViewHolder>
{
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row has been
     * created.
     */
    private Context context;

    /**
     * Read by position in onBindViewHolder and getItemCount, so changes made to this list appear
     * only after the usual RecyclerView notify call.
     */
    private ArrayList<DeliveryBoy> deliveryBoys;

    private OnDeliveryBoySelectListener onDeliveryBoySelectListener;

    public DeliveryBoyAdapter(ArrayList<DeliveryBoy> deliveryBoys)
    {
        this.deliveryBoys = deliveryBoys;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_deliver_boy, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        DeliveryBoy deliveryBoy = deliveryBoys.get(position);
        /*
            Delivery boy name
         */
        holder.textName.setText(deliveryBoy.getName());

        // The listener field is read when the row is tapped, not when it is bound, so it must be
        // set before the user can tap; the DeliveryBoy captured here is the one bound to this row.
        holder.itemView.setOnClickListener(v -> onDeliveryBoySelectListener.onSelected(deliveryBoy));
    }

    public void setOnDeliveryBoySelectListener(OnDeliveryBoySelectListener onDeliveryBoySelectListener)
    {
        this.onDeliveryBoySelectListener = onDeliveryBoySelectListener;
    }

    @Override
    public int getItemCount()
    {
        return deliveryBoys.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textName;

        public MyViewHolder(View view)
        {
            super(view);

            textName = view.findViewById(R.id.textName);
        }
    }
}
