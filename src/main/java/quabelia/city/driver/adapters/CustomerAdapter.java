/*
 * Shows a searchable list of customers with their name, user code and an active or inactive icon,
 * and opens a details dialog when a row is tapped. users keeps the full list, while filteredUsers
 * is what binding and counting read. The Filter from getFilter computes a subset on the filter's
 * worker thread, and publishResults swaps it in on the UI thread. showCustomerDetails builds a
 * fresh Dialog for each tap, using the context captured in onCreateViewHolder. It fills the dialog
 * from the same User that the row was bound with.
 */
package quabelia.city.driver.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> implements Filterable {

    private List<User> users;
    private Context context;
    /*
     * Filter variables
     */
    private List<User> filteredUsers;

    public CustomerAdapter(List<User> users) {
        this.filteredUsers = users;
        this.users = users;
    }

    @NonNull
    @Override
    public CustomerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_customer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerAdapter.ViewHolder holder, int position) {
        User user = filteredUsers.get(position);

        holder.setData(user);
        // Each bind sets a new listener that captures the current user, so a recycled row never
        // opens the previous customer.
        holder.itemView.setOnClickListener(v -> showCustomerDetails(user));
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the filter's thread; the shown list changes only in publishResults.
                List<User> filteredList = new ArrayList<>();
                // An empty query reuses the full users list itself as the result, and the new
                // empty list is discarded.
                if (charString.isEmpty()) {
                    filteredList = users;
                } else {
                    for (User row : users) {
                        // match on name or id
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getId().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and notifying in the same UI-thread step keeps getItemCount
                // and onBindViewHolder consistent with each other.
                filteredUsers = (ArrayList<User>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private void showCustomerDetails(User user) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_customer_details);
        // Sizing the window after setContentView makes the dialog span the screen width and wrap
        // its height. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // These lookups still work after show() because setContentView has already inflated the
        // layout into the dialog.
        TextView textName = dialog.findViewById(R.id.textNameDialog);
        TextView textUserId = dialog.findViewById(R.id.textUserIdDialog);
        TextView textStatus = dialog.findViewById(R.id.textStatusDialog);
        TextView textMobile = dialog.findViewById(R.id.textMobileDialog);
        TextView textEmail = dialog.findViewById(R.id.textEmailDialog);
        TextView textWallet = dialog.findViewById(R.id.textWalletDialog);
        TextView textRewards = dialog.findViewById(R.id.textRewardsDialog);

        textName.setText(user.getName());
        textUserId.setText(user.getUserCode());

        // Only the exact string "1" counts as active, and any other value shows "Not Active". A
        // null status throws NullPointerException at equals.
        if (user.getStatus().equals("1")) {
            textStatus.setText("Active");
        } else {
            textStatus.setText("Not Active");
        }
        textMobile.setText(user.getPhone());
        textEmail.setText(user.getEmail());
        textWallet.setText(user.getWallet());
        textRewards.setText(user.getRewards());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textName, textUserId;
        private ImageView imgStatus;

        ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textName);
            textUserId = itemView.findViewById(R.id.textUserId);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }

        private void setData(User user) {
            textName.setText(user.getName());
            textUserId.setText(user.getUserCode());
            // Uses the same "1" rule as the dialog, so the row icon and the dialog's status text
            // agree for a given user.
            if (user.getStatus().equals("1")) {
                imgStatus.setImageResource(R.drawable.ic_active_24dp);
            } else {
                imgStatus.setImageResource(R.drawable.ic_inactive_24dp);
            }
        }
    }
}
