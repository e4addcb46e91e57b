/*
 * Displays transactions, one per row, showing the amount, the remarks and the date. Views are
 * looked up once per holder, and setData fills them from the bound Transaction using the context
 * captured when rows are created.
 */
package quabelia.city.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.models.Transaction;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Objects;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {

    private ArrayList<Transaction> transactions;
    private Context context;
    private String TAG = TransactionAdapter.class.getSimpleName();

    public TransactionAdapter(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_transaction, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        holder.setData(transaction);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle, textBody, textDate;

        private MyViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textBody = itemView.findViewById(R.id.textBody);
            textDate = itemView.findViewById(R.id.textDate);
        }

        private void setData(Transaction transaction) {
            // The str_amount string resource is formatted with the amount as its argument. The
            // context comes from onCreateViewHolder, which always runs before any bind.
            textTitle.setText(context.getString(R.string.str_amount, transaction.getAmount()));
            textBody.setText(transaction.getRemarks());
            // Unlike the other adapters, a null result from the date formatter is not skipped
            // here: requireNonNull throws a NullPointerException and binding fails.
            textDate.setText(Objects.requireNonNull(TimeUtils.getFormattedDateTime(transaction.getDate()))[0]);
        }
    }
}
