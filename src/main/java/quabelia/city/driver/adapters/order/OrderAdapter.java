/*
 * Binds a list of Order objects into RecyclerView cards, turning each order's status into a label,
 * a colour and the set of action controls the card shows. Action buttons first ask for
 * confirmation in an AlertDialog and then pass the order, its bound position and the target state
 * to the OrderStatusUpdateListener; the adapter itself only reads the list. Selecting and
 * assigning a delivery boy go through the DeliveryBoy kept in Prefs, whose stored position limits
 * both actions to the matching row. Tapping a card opens OrderDetailsActivity with the order's
 * fields as extras, and Storage.isService switches all wording between a person and a delivery
 * boy.
 */
package quabelia.city.driver.adapters.order;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.MySalesActivity;
import quabelia.city.driver.acts.order.OrderDetailsActivity;
import quabelia.city.driver.listener.OrderStatusUpdateListener;
import quabelia.city.driver.models.DeliveryBoy;
import quabelia.city.driver.models.Order;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder>
{
    /**
     * Log tag, used only when an assign attempt's row position does not match the stored
     * selection.
     */
    private String TAG = OrderAdapter.class.getSimpleName();

    /**
     * Set in onCreateViewHolder before the holder is built, because the MyViewHolder constructor
     * already reads it for the activity check and the mode-dependent labels.
     */
    private Context context;

    /**
     * Indexed by position both at bind time and when a card is clicked.
     */
    private ArrayList<Order> orders;

    /**
     * Receives every confirmed status change and every select or assign request; it is read inside
     * click handlers, so it must be set before the user confirms any action.
     */
    private OrderStatusUpdateListener orderStatusUpdateListener;

    public OrderAdapter(ArrayList<Order> orders)
    {
        this.orders = orders;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_order, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Order order = orders.get(position);

        // Flagged placeholder rows hide the order card and show a single heading: the pending
        // heading for a false pending order, the other heading for a plain false order. Both
        // branches set both headings because a recycled holder may still show either one.
        if (order.isFalseOrder() || order.isFalsePendingOrder())
        {
            holder.layoutMain.setVisibility(View.GONE);

            if (order.isFalsePendingOrder())
            {
                holder.textPendingOrders.setVisibility(View.VISIBLE);
                holder.textOrders.setVisibility(View.GONE);
            }
            else
            {
                holder.textPendingOrders.setVisibility(View.GONE);
                holder.textOrders.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // A real order reverses every visibility the placeholder branch may have left on a
            // recycled holder before its data is filled in.
            holder.layoutMain.setVisibility(View.VISIBLE);
            holder.textOrders.setVisibility(View.GONE);
            holder.textPendingOrders.setVisibility(View.GONE);

        /*
            Setting all data.
         */
            holder.setData(order);

          /*
            On accept button click
        */
            holder.btnAccept.setOnClickListener(v -> new AlertDialog.Builder(context)
                    .setMessage("Click OK to complete the action")
                    .setPositiveButton("OK", (dialog, which) ->
                    {
                        // Only OK forwards the change. The position passed is the one captured at
                        // bind time rather than re-read at click time, and status-only changes
                        // carry no DeliveryBoy.
                        orderStatusUpdateListener.onClicked(order, position, Const.STATE_ACCEPTED, null);
                    })
                    .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                    .show());

            /*
            On reject button click
        */
            holder.btnReject.setOnClickListener(v -> new AlertDialog.Builder(context)
                    .setMessage("Click OK to complete the action")
                    .setPositiveButton("OK", (dialog, which) ->
                    {
                        orderStatusUpdateListener.onClicked(order, position, Const.STATE_REJECTED, null);
                    })
                    .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                    .show());

            /*
            On ready to deliver button click
        */
            holder.btnReady.setOnClickListener(v -> new AlertDialog.Builder(context)
                    .setMessage("Click OK to complete the action")
                    .setPositiveButton("OK", (dialog, which) -> orderStatusUpdateListener.onClicked(order, position, Const.STATE_READY, null))
                    .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                    .show());

            /*
            On deliver button click
        */
            holder.btnDeliver.setOnClickListener(v -> new AlertDialog.Builder(context)
                    .setMessage("Click OK to complete the action")
                    .setPositiveButton("OK", (dialog, which) -> orderStatusUpdateListener.onClicked(order, position, Const.STATE_DELIVERED, null))
                    .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                    .show());

            /*
            Select delivery boy button click.
        */
            holder.btnSelectDeliveryBoy.setOnClickListener(v ->
            {
                // The selection is read from Prefs on every tap instead of being cached, so a
                // selection stored for another row is seen at once.
                DeliveryBoy deliveryBoy = new Prefs(context).getDeliveryBoy();
            /*
                We can select the delivery boy if none is selected yet, or if it was selected for this position.
             */
                if (deliveryBoy == null | (deliveryBoy != null && deliveryBoy.getPosition() == position))
                {
                    // Reached when nothing is selected, or when the stored selection's position
                    // equals this row's; a selection stored at position 3 lets row 3 reselect,
                    // while row 5 falls through to the toast below.
                    orderStatusUpdateListener.onClicked(order, position, Const.STATE_SELECT_DELIVERY_BOY, null);
                }
                else
                {

                    // Only the wording differs between service mode and delivery mode; neither
                    // toast changes any state.
                    if (Storage.isService(context))
                    {
                        Alerts.toastLong(context, "Already a person is selected, please assign that first");
                    }
                    else
                    {
                        Alerts.toastLong(context, "Already a delivery boy is selected, please assign that first");
                    }
                }
            });

            holder.btnAssignOrder.setOnClickListener(v ->
            {
                new AlertDialog.Builder(context)
                        .setMessage("Click OK to complete the action")
                        .setPositiveButton("OK", (dialog, which) -> {

                            // Read when OK is pressed, so the check uses the selection stored at
                            // that moment rather than at bind time.
                            DeliveryBoy deliveryBoy = new Prefs(context).getDeliveryBoy();

                            // Assigning needs a stored selection whose position equals this row's
                            // bound position, and only then is the DeliveryBoy sent along with
                            // STATE_ASSIGN_DELIVERY_BOY. A mismatch is logged and reported, and a
                            // missing selection asks the user to select someone first.
                            if (deliveryBoy != null)
                            {
                            /*
                                If the selected adapter position match with live position, then only allowed to assign.
                             */
                                if (position == deliveryBoy.getPosition())
                                    orderStatusUpdateListener.onClicked(order, position, Const.STATE_ASSIGN_DELIVERY_BOY, deliveryBoy);
                                else
                                {
                                    Log.e(TAG, "onBindViewHolder: Adapter position not matching");


                                    if (Storage.isService(context))
                                    {
                                        Alerts.toastLong(context, "Already a person is selected, please assign that first");
                                    }
                                    else
                                    {
                                        Alerts.toastLong(context, "Already a delivery boy is selected, please assign that first");
                                    }
                                }
                            }
                            else
                            {
                                if (Storage.isService(context))
                                {
                                    Alerts.toast(context, "Please select a person first");
                                }
                                else
                                {
                                    Alerts.toast(context, "Please select delivery boy first");
                                }
                            }
                        })
                        .setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                        .show();
            });
        }
    }

    /**
     * Call this before any row can be clicked, since the click handlers read the field directly.
     */
    public void setOrderStatusUpdateListener(OrderStatusUpdateListener orderStatusUpdateListener)
    {
        this.orderStatusUpdateListener = orderStatusUpdateListener;
    }

    @Override
    public int getItemCount()
    {
        return orders.size();
    }

    /**
     * Looks up the card's views and sets the mode-dependent labels once per holder, so setData
     * mostly changes values, colours and visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public CardView layoutParent;

        /**
         * The five line views are only recoloured in setData: red shades for pending orders,
         * primary shades otherwise.
         */
        private LinearLayout line1, line2, line3, line4, line5, layoutMain;

        public TextView textPendingOrders, textOrders, textAmount, textPaymentMode, textDeliveryBoyName;

        public TextView textStatus, textOderId, textOderIdTitle, textOrderDate, textOrderTime;

        /**
         * Shown only while the status is pending; every other handled status hides it.
         */
        private LinearLayout layoutAction;

        public TextView btnAccept, btnReject, btnReady, btnDeliver;

        /**
         * Visible only for a ready order whose assignee name is missing or no longer than one
         * character.
         */
        private LinearLayout layoutAssign;

        public TextView textSelectDeliveryBoy, textAssignDeliveryBoy;

        public RelativeLayout btnSelectDeliveryBoy, btnAssignOrder;

        public MyViewHolder(View view)
        {
            super(view);

            // The actions holder is looked up locally because only its visibility is set here,
            // once, when the holder is created.
            LinearLayout layoutActionsHolder = view.findViewById(R.id.layoutActionsHolder);

            // Compares the simple class name of the parent's context with MySalesActivity; on a
            // match the action controls are hidden for every card in that list, while the card
            // click still opens the details screen.
            if (context.getClass().getSimpleName().equals(MySalesActivity.class.getSimpleName()))
            {
                layoutActionsHolder.setVisibility(View.GONE);
            }

            layoutParent = view.findViewById(R.id.layoutParent);

            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
            line3 = view.findViewById(R.id.line3);
            line4 = view.findViewById(R.id.line4);
            line5 = view.findViewById(R.id.line5);

            layoutMain = view.findViewById(R.id.layoutMain);

            textPendingOrders = view.findViewById(R.id.textPendingOrders);
            textOrders = view.findViewById(R.id.textTodaysOrders);
            textAmount = view.findViewById(R.id.textAmount);
            textPaymentMode = view.findViewById(R.id.textPaymentMode);
            textDeliveryBoyName = view.findViewById(R.id.textDeliveryBoyName);
            textStatus = view.findViewById(R.id.textStatus);
            textOderId = view.findViewById(R.id.textOrderId);
            textOderIdTitle = view.findViewById(R.id.textOderIdTitle);

            // These labels are set once per holder, not per bind; of them, only the select label
            // is changed again later, by setData for ready orders.
            if (Storage.isService(context))
            {
                textOderIdTitle.setText(context.getString(R.string.text_aid));
            }
            else
            {
                textOderIdTitle.setText(context.getString(R.string.text_order_id));
            }

            textOrderDate = view.findViewById(R.id.textDate);
            textOrderTime = view.findViewById(R.id.textTime);

            layoutAction = view.findViewById(R.id.layoutAction);

            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);
            btnReady = view.findViewById(R.id.btnReady);

            if (Storage.isService(context))
            {
                btnReady.setText(context.getString(R.string.btn_add_to_schedule));
            }
            else
            {
                btnReady.setText(context.getString(R.string.btn_ready_to_delivery));
            }

            btnDeliver = view.findViewById(R.id.btnDeliver);

            if (Storage.isService(context))
            {
                btnDeliver.setText(context.getString(R.string.btn_mark_completed));
            }
            else
            {
                btnDeliver.setText(context.getString(R.string.btn_mark_delivered));
            }

            layoutAssign = view.findViewById(R.id.layoutAssign);
            textSelectDeliveryBoy = view.findViewById(R.id.textSelectDeliveryBoy);
            if (Storage.isService(context))
            {
                textSelectDeliveryBoy.setText(context.getString(R.string.select_a_person));
            }
            else
            {
                textSelectDeliveryBoy.setText(context.getString(R.string.select_delivery_boy));
            }

            textAssignDeliveryBoy = view.findViewById(R.id.textAssignDeliveryBoy);
            if (Storage.isService(context))
            {
                textAssignDeliveryBoy.setText(context.getString(R.string.assign_person));
            }
            else
            {
                textAssignDeliveryBoy.setText(context.getString(R.string.assign_delivery_boy));
            }

            btnSelectDeliveryBoy = view.findViewById(R.id.btnSelectDeliveryBoy);
            btnAssignOrder = view.findViewById(R.id.btnAssignOrder);

            /*
            on list item click
             */
            view.setOnClickListener(v ->
            {
                // Read at click time so the row reflects insertions or removals made since
                // binding; NO_POSITION means the holder is no longer tied to a row, and the tap is
                // ignored.
                int position = getAdapterPosition();

                if (position != RecyclerView.NO_POSITION)
                {
                    String saleid = orders.get(position).getSale_id();
                    String userfullname = orders.get(position).getReceiver_name();
                    String socity = orders.get(position).getSocity_name();
                    String customerphone = orders.get(position).getReceiver_mobile();
                    String date = orders.get(position).getOn_date();
                    // Unlike the card's time text, spaces are kept here: from 10:00 am to 12:00 pm
                    // becomes 10:00 AM to 12:00 PM.
                    String time = orders.get(position).getDelivery_time_from().toUpperCase() + " to " + orders.get(position).getDelivery_time_to().toUpperCase();
                    String ammount = orders.get(position).getTotal_amount();
                    String status = orders.get(position).getStatus();

                    // Each value travels as an extra under a fixed key, so renaming a key here
                    // changes what OrderDetailsActivity receives under that name.
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("sale_id", saleid);
                    intent.putExtra("user_fullname", userfullname);
                    intent.putExtra("socity", socity);
                    intent.putExtra("delivery_address", orders.get(position).getDelivery_address());
                    intent.putExtra("pincode", orders.get(position).getPincode());
                    intent.putExtra("customer_phone", customerphone);
                    intent.putExtra("date", date);
                    intent.putExtra("time", time);
                    intent.putExtra("ammount", ammount);
                    intent.putExtra("status", status);
                    intent.putExtra("del_tye", orders.get(position).getDelivery_type());
                    context.startActivity(intent);
                    Transitions.startActivity(context);


                }
            });
        }

        /**
         * Applies one order to the holder: status label and colour, which action controls show,
         * the assignee line, amount, payment mode, id, date, time and the pending tint. Most views
         * are set in every branch because the holder may still carry state from another order.
         */
        private void setData(Order order)
        {
            // The assignee name drives two checks: the ready case needs more than one character,
            // and the name line after the switch needs more than two.
            String deliveryBoyName = order.getAssign_to();

            /*
                Order total amount
             */
            textAmount.setText(context.getString(R.string.str_amount, order.getTotal_amount()));

            /*
                Checking order status and setting views and colors
             */

            switch (order.getStatus())
            {
                // Each case compares the status String with a Const value. A status outside these
                // five matches no case and leaves label, colour and button visibility as the
                // holder last had them.
                case Const.STATE_PENDING:
                    textStatus.setText(context.getResources().getString(R.string.str_pending));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorPending));

                    layoutAction.setVisibility(View.VISIBLE);

                    btnReady.setVisibility(View.GONE);
                    btnDeliver.setVisibility(View.GONE);

                    layoutAssign.setVisibility(View.GONE);

                    textDeliveryBoyName.setVisibility(View.GONE);

                    break;

                case Const.STATE_ACCEPTED:
                    textStatus.setText(context.getResources().getString(R.string.str_accepted));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorAccepted));

                    layoutAction.setVisibility(View.GONE);

                    btnReady.setVisibility(View.VISIBLE);
                    btnDeliver.setVisibility(View.GONE);

                    layoutAssign.setVisibility(View.GONE);

                    textDeliveryBoyName.setVisibility(View.GONE);

                    break;

                // A ready order shows either its assignee with the deliver button, or the select
                // and assign controls when no usable name is present.
                case Const.STATE_READY:

                    if (Storage.isService(context))
                    {
                        textStatus.setText(context.getResources().getString(R.string.str_added_to_schedule));
                    }
                    else
                    {
                        textStatus.setText(context.getResources().getString(R.string.str_ready_to_deliver));
                    }

                    textStatus.setTextColor(context.getResources().getColor(R.color.colorReadyToDeliver));

                    layoutAction.setVisibility(View.GONE);

                    btnReady.setVisibility(View.GONE);

                    // An assignee named Al has two characters, so this branch shows the name and
                    // the deliver button, but the check after the switch needs three characters
                    // and hides the name line again.
                    if (deliveryBoyName != null && deliveryBoyName.length() > 1)
                    {
                        textDeliveryBoyName.setText(context.getResources().getString(R.string.str_assigned_to, deliveryBoyName));
                        textDeliveryBoyName.setVisibility(View.VISIBLE);

                        btnDeliver.setVisibility(View.VISIBLE);
                        layoutAssign.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnDeliver.setVisibility(View.GONE);
                        layoutAssign.setVisibility(View.VISIBLE);
                    }

                    // A non-empty temporary choice replaces the select label and hides the name
                    // line, though the check after the switch shows it again for a name longer
                    // than two characters. An empty choice restores the mode's default select
                    // label, clearing any text left on a recycled holder.
                    if (!order.getTempDeliveryBoy().isEmpty())
                    {
                        textSelectDeliveryBoy.setText(order.getTempDeliveryBoy());
                        textDeliveryBoyName.setVisibility(View.GONE);
                    }
                    else
                    {
                        textSelectDeliveryBoy.setText(context.getString(Storage.isService(context) ? R.string.select_a_person : R.string.select_delivery_boy));
                    }

                    break;


                // A rejected order is labelled canceled and hides every action control; the name
                // line is decided after the switch.
                case Const.STATE_REJECTED:
                    textStatus.setText(context.getResources().getString(R.string.str_canceled));
                    textStatus.setTextColor(context.getResources().getColor(R.color.colorCanceled));

                    layoutAction.setVisibility(View.GONE);

                    btnReady.setVisibility(View.GONE);
                    btnDeliver.setVisibility(View.GONE);

                    layoutAssign.setVisibility(View.GONE);

                    break;

                // The finished label depends on the mode, and as with a rejected order no action
                // control remains.
                case Const.STATE_DELIVERED:

                    if (Storage.isService(context))
                    {
                        textStatus.setText(context.getResources().getString(R.string.str_completed));
                    }
                    else
                    {
                        textStatus.setText(context.getResources().getString(R.string.str_delivered));
                    }

                    textStatus.setTextColor(context.getResources().getColor(R.color.colorDelivered));

                    layoutAction.setVisibility(View.GONE);

                    btnReady.setVisibility(View.GONE);
                    btnDeliver.setVisibility(View.GONE);

                    layoutAssign.setVisibility(View.GONE);

                    break;
            }

            /*
                Setting delivery boy names
             */
            if (deliveryBoyName != null && deliveryBoyName.length() > 2)
            {
                // Pending and accepted orders never show an assignee, even when one is set. Any
                // other status with a name of three or more characters shows the assigned-to line.
                if (order.getStatus().equals(Const.STATE_PENDING) || order.getStatus().equals(Const.STATE_ACCEPTED))
                {
                    textDeliveryBoyName.setVisibility(View.GONE);
                }
                else
                {
                    textDeliveryBoyName.setText(context.getResources().getString(R.string.str_assigned_to, deliveryBoyName));
                    textDeliveryBoyName.setVisibility(View.VISIBLE);
                }
            }
            else
                textDeliveryBoyName.setVisibility(View.GONE);

            // Payment mode and sale id are shown exactly as the Order holds them.
            textPaymentMode.setText(order.getPayment_method());

            textOderId.setText(order.getSale_id());
            /*
                Order date
             */
            textOrderDate.setText(TimeUtils.getFormattedDate(order.getOn_date()));
            /*
                Timing
             */
            String start_time = order.getDelivery_time_from();
            String end_time = order.getDelivery_time_to();

            // Spaces are removed and letters are upper-cased, so 10:00 am and 12:00 pm become
            // 10:00AM - 12:00PM.
            textOrderTime.setText(start_time.toUpperCase().replace(" ", "")+" - "+end_time.toUpperCase().replace(" ", ""));

            /*
                Order is pending or not
             */
            if (order.isPending())
            {
                // Pending orders get a red-tinted card, with the lines alternating between the 15
                // and 10 red shades.
                layoutParent.setCardBackgroundColor(context.getResources().getColor(R.color.colorRed5));

                line1.setBackgroundColor(context.getResources().getColor(R.color.colorRed15));
                line2.setBackgroundColor(context.getResources().getColor(R.color.colorRed10));
                line3.setBackgroundColor(context.getResources().getColor(R.color.colorRed15));
                line4.setBackgroundColor(context.getResources().getColor(R.color.colorRed10));
                line5.setBackgroundColor(context.getResources().getColor(R.color.colorRed15));
            }
            else
            {
                // Reset in every bind so that a holder last used for a pending order loses its red
                // tint.
                layoutParent.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));

                line1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary10));
                line2.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary5));
                line3.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary10));
                line4.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary5));
                line5.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary10));
            }
        }
    }
}
