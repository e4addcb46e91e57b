/*
 * Binds each ride to a row that shows its details and a set of action buttons, with the buttons
 * chosen by the ride's status string. Buttons that advance a ride do not change it here. They pass
 * the row position and a target status code to the status listener. Marking pick-up first notifies
 * the arrival listener, then asks for an OTP, and status "5" is reported only if the OTP matches
 * the ride's. The context used for dialogs, toasts, intents and status labels is taken from the
 * parent in onCreateViewHolder. All three listeners must be set before their buttons are tapped.
 */
package quabelia.city.driver.adapters.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.listener.ArrivalAlertListener;
import quabelia.city.driver.listener.OnItemClickListener;
import quabelia.city.driver.listener.OnRideStatusChangedListener;
import quabelia.city.driver.models.Ride;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.GoogleMap;
import quabelia.city.driver.utils.TimeUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists rides in a RecyclerView and shows the actions
 * that fit each ride's status
 */
public class RideAdapter extends RecyclerView.Adapter<RideAdapter.MyViewHolder> {

    private String TAG = RideAdapter.class.getSimpleName();

    private ArrayList<Ride> items;
    /**
     * Set from the parent in onCreateViewHolder and shared by every holder, so binding relies on a
     * holder having been created first.
     */
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnRideStatusChangedListener onRideStatusChangedListener;
    private ArrivalAlertListener arrivalAlertListener;

    public RideAdapter(ArrayList<Ride> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_ride, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The handlers below capture this item and position, so each one acts on the ride bound to
        // the row at this moment.
        final Ride item = items.get(position);
        holder.setData(item);

        holder.btnViewAddress.setOnClickListener(view -> {
            // Opens the address dialog only when the place text is non-empty; setData also hides
            // this button in the empty case.
            if (!item.getPlace().isEmpty()) {
                new AlertDialog.Builder(context)
                        .setTitle("Address")
                        .setMessage(item.getPlace())
                        .setPositiveButton("Close", (dialogInterface, which) -> dialogInterface.dismiss())
                        .show();
            } else {
                Alerts.toast(context, "Address not given");
            }
        });

        holder.btnCall.setOnClickListener(view -> {
            String number = item.getCustomerPhone();
            // Needs at least ten characters. Exactly ten get "+91" in front; longer numbers keep
            // only their last ten, so "00123456789" dials "+910123456789". Shorter numbers only
            // show a toast.
            if (number.length() >= 10) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (number.length() == 10) {
                    intent.setData(Uri.parse("tel:+91" + number));
                } else {
                    intent.setData(Uri.parse("tel:+91" + number.substring(number.length() - 10)));
                }
                context.startActivity(intent);
            } else {
                Alerts.toast(context, "Invalid contact number");
            }
        });

        holder.btnMap.setOnClickListener(view -> {
            // Builds a directions URL from the pick-up to the drop coordinates and pins the intent
            // to the Maps activity by class name instead of letting the system choose.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" + "saddr=" + item.getPickUpLat() + "," +
                                    item.getPickUpLong() + "&daddr=" + item.getDropUpLat() + ","
                            + item.getDropUpLong()));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        });

        holder.btnNavigate.setOnClickListener(view -> {
            // after pick-up navigate to the drop point, before it to the pick-up point
            if (Integer.parseInt(item.getStatus()) > 4) {
                GoogleMap.openNavigation(context, item.getDropUpLat(), item.getDropUpLong());
            } else {
                GoogleMap.openNavigation(context, item.getPickUpLat(), item.getPickUpLong());
            }
        });

        // Each button reports the status it moves the ride to; setData reads "2" as canceled, "3"
        // as accepted and "4" as trip started.
        holder.btnReject.setOnClickListener(view ->
                onRideStatusChangedListener.onChanged(position, "2"));

        holder.btnAccept.setOnClickListener(view ->
                onRideStatusChangedListener.onChanged(position, "3"));

        holder.btnStartTrip.setOnClickListener(view ->
                onRideStatusChangedListener.onChanged(position, "4"));

        holder.btnMarkPickedUp.setOnClickListener(view -> {
            // The arrival listener hears about the tap before the OTP dialog opens, whether or not
            // a correct OTP is entered afterwards.
            arrivalAlertListener.onClicked(position);

            // A new dialog is built on every tap, full width and as tall as its content.
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pick_up_otp);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();

            // Looked up on the dialog after setContentView, because the field belongs to the
            // dialog layout and not to the row.
            TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);

            dialog.findViewById(R.id.btnSubmit)
                    .setOnClickListener(fieldView -> {
                        String otpText = Objects.requireNonNull(fieldOtp.getText()).toString();
                        if (!otpText.isEmpty()) {
                            // Compares the entered text with the OTP of the ride at this position
                            // in the current list. Only a match reports "5", which setData shows
                            // as on ride, and closes the dialog. A mismatch or an empty entry
                            // keeps the dialog open with an error on the field.
                            if (otpText.equals(items.get(position).getOtp())) {
                                onRideStatusChangedListener.onChanged(position, "5");
                                Alerts.toast(context, "OTP Verified");
                                dialog.dismiss();
                            } else {
                                fieldOtp.setError("OTP Mismatch");
                            }
                        } else {
                            fieldOtp.setError("Empty value");
                        }
                    });
        });

        // setData reads status "6" as either payment due or completed, depending on the payment
        // status.
        holder.btnEndTrip.setOnClickListener(view ->
                onRideStatusChangedListener.onChanged(position, "6"));

        // Status "7" has no case of its own in setData, so it falls to the default completed
        // display.
        holder.btnMarkPaid.setOnClickListener(view ->
                onRideStatusChangedListener.onChanged(position, "7"));

        // A tap anywhere else on the row reports only the position.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onClicked(position));
    }

    public void setOnRideStatusChangedListener(OnRideStatusChangedListener onRideStatusChangedListener) {
        this.onRideStatusChangedListener = onRideStatusChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setArrivalAlertListener(ArrivalAlertListener arrivalAlertListener) {
        this.arrivalAlertListener = arrivalAlertListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are public so onBindViewHolder can attach handlers; setData fills the text and
     * decides which buttons show.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textDate, textStatus, textPickUpAddress, textDropUpAddress, textName,
                textPassengers, textCash, textDistance, textDuration;
        public TextView btnViewAddress, btnCall, btnMap, btnNavigate,
                btnAccept, btnReject, btnStartTrip, btnMarkPickedUp, btnEndTrip, btnMarkPaid;

        public MyViewHolder(View view) {
            super(view);
            textDate = view.findViewById(R.id.textDate);
            textStatus = view.findViewById(R.id.textStatus);
            textPickUpAddress = view.findViewById(R.id.textPickUpAddress);
            textDropUpAddress = view.findViewById(R.id.textDropUpAddress);
            textName = view.findViewById(R.id.textName);
            textPassengers = view.findViewById(R.id.textPassengers);
            textCash = view.findViewById(R.id.textCash);
            textDistance = view.findViewById(R.id.textDistance);
            textDuration = view.findViewById(R.id.textDuration);

            btnViewAddress = view.findViewById(R.id.btnViewAddress);
            btnCall = view.findViewById(R.id.btnCall);
            btnMap = view.findViewById(R.id.btnMap);
            btnNavigate = view.findViewById(R.id.btnNavigate);
            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);
            btnStartTrip = view.findViewById(R.id.btnStartTrip);
            btnMarkPickedUp = view.findViewById(R.id.btnMarkPickedUp);
            btnEndTrip = view.findViewById(R.id.btnEndTrip);
            btnMarkPaid = view.findViewById(R.id.btnMarkPaid);
        }

        private void setData(Ride item) {
            // getFormattedDateTime returns an array and only its first element is shown; a null
            // result throws here through requireNonNull.
            textDate.setText(Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getRequestedDate()))[0]);
            textName.setText(item.getCustomerName());
            textPickUpAddress.setText(item.getPickUpAddress());
            textDropUpAddress.setText(item.getDropUpAddress());
            textPassengers.setText(item.getTotalPassengers());
            // Combines amount and payment status, for example amount "250" with "Paid" shows "₹250
            // (Paid)".
            textCash.setText("₹" + item.getAmount() + " (" + item.getPaymentStatus() + ")");
            textDistance.setText(item.getDistance() + "KM");
            textDuration.setText(item.getDuration());

            // Every show method starts from resetButtons, so a recycled row never keeps buttons
            // from the ride it showed before.
            switch (item.getStatus()) {
                case "1":
                    showPendingState();
                    break;
                case "2":
                    showCanceledState();
                    break;
                case "3":
                    showAcceptedState();
                    break;
                case "4":
                    showTripStartedState();
                    break;
                case "5":
                    showOnRideState();
                    break;
                case "6":
                    // Payment is due when the status, lowercased with spaces removed, contains
                    // "due", or when the raw text contains "0". "Payment Due" becomes "paymentdue"
                    // and gets the Mark Paid button, while "Paid" shows as completed.
                    if (item.getPaymentStatus().toLowerCase().replace(" ", "").contains("due") ||
                            item.getPaymentStatus().contains("0")) {
                        showPaymentDueState();
                    } else {
                        showCompletedState();
                    }
                    break;
                // Any other status, including "7", is shown as completed with only the navigate
                // button.
                default:
                    showCompletedState();
                    break;
            }

            if (!item.getPlace().isEmpty()) {
                btnViewAddress.setVisibility(View.VISIBLE);
            } else {
                btnViewAddress.setVisibility(View.GONE);
            }
        }

        /**
         * Leaves call, map and view-address untouched; of those, only view-address is toggled, by
         * setData according to the place text.
         */
        private void resetButtons() {
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            btnNavigate.setVisibility(View.GONE);
            btnStartTrip.setVisibility(View.GONE);
            btnMarkPickedUp.setVisibility(View.GONE);
            btnEndTrip.setVisibility(View.GONE);
            btnMarkPaid.setVisibility(View.GONE);
        }

        private void showPendingState() {
            resetButtons();
            // Status labels read the adapter's shared context, which onCreateViewHolder sets
            // before any bind.
            textStatus.setText(context.getString(R.string.pending));
            btnAccept.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        }

        private void showCanceledState() {
            resetButtons();
            textStatus.setText(context.getString(R.string.canceled));
            btnNavigate.setVisibility(View.VISIBLE);
        }

        private void showAcceptedState() {
            resetButtons();
            textStatus.setText(context.getString(R.string.accepted));
            btnStartTrip.setVisibility(View.VISIBLE);
        }

        private void showTripStartedState() {
            resetButtons();
            textStatus.setText(context.getString(R.string.trip_started));
            btnNavigate.setVisibility(View.VISIBLE);
            btnMarkPickedUp.setVisibility(View.VISIBLE);
        }

        private void showOnRideState() {
            resetButtons();
            textStatus.setText(context.getString(R.string.on_ride));
            btnNavigate.setVisibility(View.VISIBLE);
            btnEndTrip.setVisibility(View.VISIBLE);
        }

        private void showCompletedState() {
            resetButtons();
            textStatus.setText(context.getString(R.string.completed));
            btnNavigate.setVisibility(View.VISIBLE);
        }

        /**
         * Same as completed, plus the Mark Paid button, which reports "7".
         */
        private void showPaymentDueState() {
            showCompletedState();
            btnMarkPaid.setVisibility(View.VISIBLE);
        }
    }
}
