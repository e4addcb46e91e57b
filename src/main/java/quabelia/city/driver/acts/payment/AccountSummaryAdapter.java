/*
 * Binds each AcSummary entry to a row showing its reference number, amount, payment method and
 * date. The activity supplies the list once through the constructor, and each holder formats one
 * entry through setData.
 */
package quabelia.city.driver.acts.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.models.AcSummary;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Objects;

public class AccountSummaryAdapter extends RecyclerView.Adapter<AccountSummaryAdapter.MyViewHolder> {

    private ArrayList<AcSummary> accountSummaries;
    private String TAG = AccountSummaryAdapter.class.getSimpleName();
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textTitle, textBody, textDate;

        private MyViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textTitle);
            textBody = view.findViewById(R.id.textBody);
            textDate = view.findViewById(R.id.textDate);
        }

        private void setData(AcSummary acSummary) {
            textTitle.setText("Reference No.: " + acSummary.getSaleId());
            textBody.setText("Amount: " + acSummary.getTotalAmount() +
                    "\nPayment Details: " + acSummary.getPaymentMethod());
            // Objects.requireNonNull throws if TimeUtils returns null for this entry's date. Only
            // the first element of the returned array, the date part, is shown.
            textDate.setText(Objects.requireNonNull(TimeUtils.getFormattedDateTime(acSummary.getOnDate()))[0]);
        }
    }

    public AccountSummaryAdapter(ArrayList<AcSummary> accountSummaries) {
        this.accountSummaries = accountSummaries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent view, which is always inflated before any row is bound.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_account_summary, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The position indexes directly into the list given to the constructor, so getItemCount
        // must report its size.
        final AcSummary acSummary = accountSummaries.get(position);
        holder.setData(acSummary);
    }

    @Override
    public int getItemCount() {
        return accountSummaries.size();
    }

}
