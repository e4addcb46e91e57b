/*
 * Shows each service in a list row with its title and an on/off switch, and reports switch changes
 * to a single listener along with the service id. The list comes in through the constructor or
 * updateDataSet. The listener is set separately and handed to each row when it binds, so it must
 * be in place before rows bind. Each bind sets the switch state from the service first and only
 * then installs a fresh change listener for that service.
 */
package quabelia.city.driver.adapters.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.OnMyServiceAcceptListener;
import quabelia.city.driver.models.myservice.MyService;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesAdapter.CustomViewHolder> {

    /**
     * Holds the caller's own list when given to the constructor; updateDataSet replaces it with a
     * copy.
     */
    private List<MyService> mMyServiceList;
    private Context context;
    private OnMyServiceAcceptListener mListener;

    public MyServicesAdapter(List<MyService> myServiceList) {
        this.mMyServiceList = myServiceList;
    }

    public void setOnMyServiceAcceptListener(OnMyServiceAcceptListener listener) {
        this.mListener = listener;
    }

    /**
     * Copies the given list, so later edits to the caller's list do not reach the adapter until
     * the next call, then redraws every row.
     */
    public void updateDataSet(List<MyService> myServiceList) {
        this.mMyServiceList = new ArrayList<>(myServiceList);
        notifyDataSetChanged();
    }

    @Override
    public @NonNull CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_my_service, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder vh, int pos) {
        final MyService item = mMyServiceList.get(pos);
        // The listener is read at bind time, so one set after rows are bound only reaches rows
        // bound later; a null listener would throw when a switch is toggled.
        vh.bind(item, mListener);
    }

    @Override
    public int getItemCount() {
        return mMyServiceList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView textCatTitle;
        private SwitchMaterial switchAcceptCat;
        private ConstraintLayout layoutParent;

        CustomViewHolder(View itemView) {
            super(itemView);
            layoutParent = itemView.findViewById(R.id.layoutParent);
            textCatTitle = itemView.findViewById(R.id.textCatTitle);
            switchAcceptCat = itemView.findViewById(R.id.switchAcceptCat);
        }

        private void bind(MyService service, OnMyServiceAcceptListener listener) {
            textCatTitle.setText(service.getTitle());
            // drop the listener of a recycled row so setting the state does not report it
            switchAcceptCat.setOnCheckedChangeListener(null);
            // The switch is on unless the assigned flag is exactly "0", so for example "1" turns
            // it on.
            switchAcceptCat.setChecked(!service.getAssinged().equals("0"));

            // Captures this row's service id now, so a recycled row reports the service it
            // currently shows, together with the new checked state.
            switchAcceptCat.setOnCheckedChangeListener(
                    (compoundButton, isChecked) -> listener.onChecked(isChecked, service.getId()));

        }
    }
}
