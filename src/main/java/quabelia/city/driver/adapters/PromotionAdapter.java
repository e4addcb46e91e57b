/*
 * Displays a list of promotion requests, one row per promotion, using the list_item_promotion
 * layout. Each view holder finds its five text views once, and setData fills them from one
 * Promotion when a row is bound. The adapter keeps the list it was given and reads it on every
 * size query and bind.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.models.Promotion;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.MyViewHolder> {

    /**
     * Held by reference, so the caller's later edits reach the screen only after it notifies the
     * adapter.
     */
    private ArrayList<Promotion> promotions;
    private Context context;

    public PromotionAdapter(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_promotion, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Promotion promotion = promotions.get(position);
        holder.setData(promotion);
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textDate, textStatus, textTitle, textDesc, textType;

        private MyViewHolder(View itemView) {
            super(itemView);
            textDate = itemView.findViewById(R.id.textDate);
            textStatus = itemView.findViewById(R.id.textStatus);
            textTitle = itemView.findViewById(R.id.textTitle);
            textDesc = itemView.findViewById(R.id.textDesc);
            textType = itemView.findViewById(R.id.textType);
        }

        private void setData(Promotion promotion) {
            // The first element of the returned array is shown as the date. When null comes back,
            // textDate is not touched, so a recycled row keeps whatever text it showed before.
            String[] date = TimeUtils.getFormattedDateTime(promotion.getRequestDate());
            if (date != null) textDate.setText(date[0]);
            textStatus.setText(promotion.getRequestStatus());
            textTitle.setText(promotion.getTitle());
            textDesc.setText(promotion.getDesc());
            // For example, a request-for value of "banner" is displayed as "Type: banner".
            textType.setText("Type: " + promotion.getRequestFor());
        }
    }
}
