/*
 * Lists coupons with their name, code, cart value, coupon value and validity range, and gives each
 * row edit, delete and share buttons. Edit and delete taps go to listeners that the owning screen
 * registers through the two setters. Sharing is handled here by opening PromotionActivity with the
 * coupon serialized to JSON. Both listeners are called without null checks, so each must be set
 * before its button is tapped.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.PromotionActivity;
import quabelia.city.driver.listener.OnDeleteCouponClickListener;
import quabelia.city.driver.listener.OnEditCouponClickListener;
import quabelia.city.driver.models.Coupon;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.MyViewHolder> {
    private ArrayList<Coupon> coupons;
    private Context context;
    private OnEditCouponClickListener onEditCouponClickListener;
    /**
     * Each listener is shared by every row. The click lambdas read the field at tap time, so
     * replacing a listener through its setter also affects rows that are already bound.
     */
    private OnDeleteCouponClickListener onDeleteCouponClickListener;

    public CouponAdapter(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Coupon coupon = coupons.get(position);
        holder.setData(coupon);
        holder.btnDlt.setOnClickListener(v -> {
            // Passes the coupon together with the position captured when this row was bound.
            onDeleteCouponClickListener.onClicked(coupon, position);
        });
        holder.btnEdit.setOnClickListener(v -> {
            onEditCouponClickListener.onClicked(coupon);
        });
        holder.btnShare.setOnClickListener(v -> {
            // The whole coupon is serialized with Gson and sent as a string under "data", tagged
            // with "type" set to "coupon".
            context.startActivity(new Intent(context, PromotionActivity.class)
                    .putExtra("type", "coupon")
                    .putExtra("data", new Gson().toJson(coupon)));
            Transitions.startActivity(context);
        });
    }

    public void setOnDeleteCouponClickListener(OnDeleteCouponClickListener onDeleteCouponClickListener) {
        this.onDeleteCouponClickListener = onDeleteCouponClickListener;
    }

    public void setOnEditCouponClickListener(OnEditCouponClickListener onEditCouponClickListener) {
        this.onEditCouponClickListener = onEditCouponClickListener;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * btnEdit, btnDlt and btnShare are TextViews in the layout that act as buttons;
         * onBindViewHolder attaches their listeners.
         */
        private TextView textName, textCode, textCartValue, textCouponValue, textValidity, btnEdit, btnDlt, btnShare;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textName);
            textCode = itemView.findViewById(R.id.textCode);
            textValidity = itemView.findViewById(R.id.textValidity);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDlt = itemView.findViewById(R.id.btnDlt);
            btnShare = itemView.findViewById(R.id.btnShare);
            textCartValue = itemView.findViewById(R.id.textCartValue);
            textCouponValue = itemView.findViewById(R.id.textCouponValue);
        }

        private void setData(Coupon coupon) {
            textName.setText(coupon.getName());
            textCode.setText(coupon.getCode());
            textCartValue.setText(coupon.getCartValue());
            textCouponValue.setText(coupon.getValue());
            // Each date goes through TimeUtils.getFormattedDateTime, and only element 0 of the
            // returned array is shown. requireNonNull throws NullPointerException at once if the
            // helper returns null instead of an array.
            String fromDate = Objects.requireNonNull(TimeUtils.getFormattedDateTime(coupon.getFromDate()))[0];
            String toDate = Objects.requireNonNull(TimeUtils.getFormattedDateTime(coupon.getToDate()))[0];
            textValidity.setText(fromDate + " to " + toDate);
        }
    }
}
