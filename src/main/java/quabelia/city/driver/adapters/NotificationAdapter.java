/*
 * Shows notifications as cards with a title, body and formatted date. A long press passes the body
 * to the copyText helper, and a tap opens a dialog with the date and the full body.
 * onBindViewHolder also sets each card's margins by its position, so the first and last cards get
 * tighter outer spacing. The context used for dialogs, copying and dp conversion comes from
 * onCreateViewHolder.
 */
package quabelia.city.driver.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.models.Notification;
import quabelia.city.driver.utils.Converter;
import quabelia.city.driver.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Objects;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {

    private Context context;
    private ArrayList<Notification> notificationList;

    public NotificationAdapter(ArrayList<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_notification, parent, false);

        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder vh, final int pos) {
        final Notification item = notificationList.get(pos);
        final String title = item.getTitle();
        final String body = item.getBody();
        final String date = item.getDate();

        vh.setData(title, body, date);
        vh.view.setOnClickListener(view -> {

        });

        // Returning true consumes the long press, so releasing the finger does not also run the
        // click listener.
        vh.view.setOnLongClickListener(view -> {
            // The fully qualified name is required because a plain System would resolve to
            // java.lang.System.
            quabelia.city.driver.utils.System.copyText(context, item.getBody());
            return true;
        });

        vh.view.setOnClickListener(view -> {
            // A new Dialog is built on every tap, using the context captured in
            // onCreateViewHolder.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_details);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            TextView textDate = dialog.findViewById(R.id.text_date);
            TextView textBody = dialog.findViewById(R.id.text_body);

            // Shows element 0 of the formatted result, which is the same date text the list row
            // shows.
            textDate.setText(Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getDate())[0]));
            textBody.setText(item.getBody());

            dialog.show();
        });

        // Adding margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vh.layoutParent.getLayoutParams();
        // Every branch sets all four margins because holders are recycled, so a holder that was
        // first must regain its top margin when it is bound elsewhere. With three items, position
        // 0 gets 0 top and 4dp bottom, position 1 gets 2dp and 4dp, and position 2 gets 2dp top
        // and 0 bottom.
        if (pos == 0) {
            layoutParams.setMargins(0, Converter.dpToPx(context, 0), 0, Converter.dpToPx(context, 4));
        } else if (pos == getItemCount() - 1) {
            layoutParams.setMargins(0, Converter.dpToPx(context, 2), 0, Converter.dpToPx(context, 0));
        } else {
            layoutParams.setMargins(0, Converter.dpToPx(context, 2), 0, Converter.dpToPx(context, 4));
        }
        // Changing the LayoutParams object in place does not start a layout pass by itself, so
        // requestLayout is what makes the new margins take effect.
        vh.layoutParent.requestLayout();
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CardView layoutParent;
        private TextView textTitle, textBody, textDate;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            layoutParent = view.findViewById(R.id.layoutParent);
            textTitle = view.findViewById(R.id.textTitle);
            textBody = view.findViewById(R.id.textBody);
            textDate = view.findViewById(R.id.textShowcaseDate);
        }

        private void setData(String title, String body, String date) {
            textTitle.setText(title);
            textBody.setText(body);

            // Element 0 of the formatted array is shown as the row's date. requireNonNull throws
            // if the helper returns null.
            String dateF = Objects.requireNonNull(TimeUtils.getFormattedDateTime(date))[0];
            String time = Objects.requireNonNull(TimeUtils.getFormattedDateTime(date))[1];

            textDate.setText(dateF);
        }
    }
}
