/*
 * Lists deals as one formatted HTML block per row, with edit and delete buttons whose taps are
 * passed to listeners set by the owning screen. setData builds the text from the deal's title,
 * price, and start and end date and time. It labels the item as a product or a service depending
 * on Storage.isService for the current context. Both listeners are called without null checks, so
 * setOnDealEditClickListener and setOnDealDeletedListener must run before a button is tapped.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.OnDealDeletedListener;
import quabelia.city.driver.listener.OnDealEditClickListener;
import quabelia.city.driver.models.Deal;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;

public class DealAdapter extends RecyclerView.Adapter<DealAdapter.MyViewHolder> {
    private OnDealDeletedListener onDealDeletedListener;
    private ArrayList<Deal> deals;
    private Context context;
    private OnDealEditClickListener onDealEditClickListener;

    public DealAdapter(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_deal, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Deal deal = deals.get(position);
        holder.setData(deal);
        holder.btnEdit.setOnClickListener(v -> {
            onDealEditClickListener.onClicked(deal);
        });
        holder.btnDlt.setOnClickListener(v -> {
            // Passes the deal along with the position captured when this row was bound.
            onDealDeletedListener.onDeleted(deal, position);
        });
    }

    public void setOnDealEditClickListener(OnDealEditClickListener onDealEditClickListener) {
        this.onDealEditClickListener = onDealEditClickListener;
    }

    public void setOnDealDeletedListener(OnDealDeletedListener onDealDeletedListener) {
        this.onDealDeletedListener = onDealDeletedListener;
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle, btnEdit, btnDlt;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDlt = itemView.findViewById(R.id.btnDlt);
        }

        private void setData(Deal deal) {
            // The label defaults to the product string and switches to the service string when
            // Storage.isService reports true, so the same row layout serves both kinds of listing.
            String item = context.getString(R.string.product);
            if (Storage.isService(context)) {
                item = context.getString(R.string.service);
            }
            // Dates are shown as stored, while times go through TimeUtils.getFormattedTime. For
            // example, title T and price 99 give "Product Name: <b>T</b><br>Deal Price:
            // <b>₹99</b>…", which places each field on its own line in bold.
            String htmlData = item + " Name: <b>" + deal.getTitle() + "</b><br>" +
                    "Deal Price: <b>\u20b9" + deal.getDealPrice() + "</b><br>" +
                    "Starts At: <b>" + deal.getStartDate() + " (" + TimeUtils.getFormattedTime(deal.getStartTime()) + ")</b><br>" +
                    "Ends At: <b>" + deal.getEndDate() + " (" + TimeUtils.getFormattedTime(deal.getEndTime()) + ")</b>";
            // API 24 and up uses the flagged overload, where compact mode with line-break
            // separators keeps block elements to single line breaks. Older versions only have the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textTitle.setText(Html.fromHtml(htmlData, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                        Html.FROM_HTML_MODE_COMPACT));
            } else {
                textTitle.setText(Html.fromHtml(htmlData));
            }
        }
    }
}
