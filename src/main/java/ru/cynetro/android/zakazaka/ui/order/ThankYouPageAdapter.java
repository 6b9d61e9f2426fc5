/*
 * Displays order statuses in a RecyclerView, with an extra footer row in one case. setData
 * replaces the adapter's list and triggers a full rebind. getItemCount adds one footer position
 * only when exactly one order is present, its status is 0 and its coord is non-empty;
 * getItemViewType maps any position past the list end to that footer. Each status row shows the
 * organisation image, name, bonus and buttons, then either a yes/no question block or a flipper
 * with the current status, depending on the question type and delivery time. Button presses go to
 * the OrderStatusClickListener passed to the constructor, and the yes/no handlers change the
 * item's question type before calling it.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.model.OrderStatus;
import ru.cynetro.android.zakazaka.utils.Utils;

class ThankYouPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks fired by row buttons. For the four yes/no methods, the int passed as status is the
     * question type just set on the item: 2 after deliveryYes, 0 after the other three.
     */
    interface OrderStatusClickListener {
        void callCourier(String phone);

        void writeUs();

        void deliveryYes(long orderId, int status);

        void deliveryNo(long orderId, int status);

        void commentYes(long orderId, int status);

        void commentNo(long orderId, int status);
    }

    /**
     * View type for positions below items.size(), which are backed by an OrderStatus.
     */
    private static final int ITEM_TYPE_ORDER_STATUS = 0;

    /**
     * View type for the extra position that getItemCount adds past the end of the list.
     */
    private static final int ITEM_TYPE_FOOTER = 1;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayImageOptionsOrg;

    private OrderStatusClickListener orderStatusClickListener;

    /**
     * The adapter keeps its own list, so later changes to the list given to setData don't change
     * the rows. The OrderStatus objects are shared, so setQuestionType calls in the click handlers
     * also change the caller's objects.
     */
    private List<OrderStatus> items = new ArrayList<>();

    ThankYouPageAdapter(OrderStatusClickListener orderStatusClickListener) {
        this.orderStatusClickListener = orderStatusClickListener;
        initImageOptions();
    }

    /**
     * Clears before copying, so a call with an empty list leaves zero rows and no footer.
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<? extends OrderStatus> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * The default_org drawable covers loading, a null or empty URI and a failed load.
     * resetViewBeforeLoading clears a recycled view's previous image, so a row never briefly shows
     * another order's logo.
     */
    private void initImageOptions() {
        displayImageOptionsOrg = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the order-status type gets the footer layout.
        if (viewType == ITEM_TYPE_ORDER_STATUS) {
            return new OrderStatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_status, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_order_status, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions are not bound, which keeps getItem from being called with an index
        // equal to items.size().
        if (getItemViewType(position) == ITEM_TYPE_ORDER_STATUS) {
            ((OrderStatusViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with one item and a footer the count is 2, so position 0 is an order status and
        // position 1 is the footer.
        return position < items.size() ? ITEM_TYPE_ORDER_STATUS : ITEM_TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // The footer appears only for a single order still waiting (status 0) that has a coord.
        // With two orders the count stays 2 and no footer is shown; with one order whose coord is
        // empty the count is 1.
        if (items.size() == 1 && items.get(0).getStatus() == 0 && !TextUtils.isEmpty(items.get(0).getCoord())) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    private OrderStatus getItem(int position) {
        return items.get(position);
    }

    /**
     * Child indices of the ViewFlipper: 0 shows an icon plus status text, 1 shows the accepted
     * state with the delivery time.
     */
    private static final int STATE_STATUS_OTHER = 0;
    private static final int STATE_STATUS_ACCEPTED = 1;

    private class OrderStatusViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageOrg;
        private AppCompatTextView textOrgName;
        private AppCompatTextView textBonus;
        private AppCompatButton buttonCallCourier;
        private AppCompatButton buttonWriteUs;

        private LinearLayoutCompat layoutIsDelivered;
        private AppCompatTextView textQuestionYesNo;
        private AppCompatButton buttonYes;
        private AppCompatButton buttonNo;

        private ViewFlipper viewFlipper;
        private AppCompatImageView imageStatus;
        private AppCompatTextView textStatus;
        private AppCompatTextView textDeliveryTime;
        private RelativeLayout trackOrder;

        OrderStatusViewHolder(View itemView) {
            super(itemView);
            imageOrg = itemView.findViewById(R.id.imageOrg);
            textOrgName = itemView.findViewById(R.id.textOrgName);
            textBonus = itemView.findViewById(R.id.textBonus);
            buttonCallCourier = itemView.findViewById(R.id.buttonCallCourier);
            buttonWriteUs = itemView.findViewById(R.id.buttonWriteUs);

            layoutIsDelivered = itemView.findViewById(R.id.layoutIsDelivered);
            textQuestionYesNo = itemView.findViewById(R.id.textQuestionYesNo);
            buttonYes = itemView.findViewById(R.id.buttonYes);
            buttonNo = itemView.findViewById(R.id.buttonNo);

            viewFlipper = itemView.findViewById(R.id.viewFlipper);
            imageStatus = itemView.findViewById(R.id.imageStatus);
            textStatus = itemView.findViewById(R.id.textStatus);

            textDeliveryTime = itemView.findViewById(R.id.textDeliveryTime);
            trackOrder = itemView.findViewById(R.id.trackOrder);

            // Only the call, write and "no" buttons get the gray text and background; buttonYes
            // keeps its layout styling.
            buttonCallCourier.setTextColor(ContextCompat.getColor(buttonCallCourier.getContext(), R.color.button_gray_text_normal));
            buttonWriteUs.setTextColor(ContextCompat.getColor(buttonWriteUs.getContext(), R.color.button_gray_text_normal));
            buttonNo.setTextColor(ContextCompat.getColor(buttonNo.getContext(), R.color.button_gray_text_normal));

            // MULTIPLY mode tints the existing background drawable with the gray color instead of
            // replacing it.
            buttonCallCourier.getBackground().setColorFilter(ContextCompat.getColor(buttonCallCourier.getContext(), R.color.button_gray_background_normal), PorterDuff.Mode.MULTIPLY);
            buttonWriteUs.getBackground().setColorFilter(ContextCompat.getColor(buttonWriteUs.getContext(), R.color.button_gray_background_normal), PorterDuff.Mode.MULTIPLY);
            buttonNo.getBackground().setColorFilter(ContextCompat.getColor(buttonNo.getContext(), R.color.button_gray_background_normal), PorterDuff.Mode.MULTIPLY);
        }

        public void bind(OrderStatus orderStatus) {
            if (!TextUtils.isEmpty(orderStatus.getOrgImage())) {
                // Image paths that do not already contain the host are treated as relative and get
                // the host prefixed. With an empty image the empty-image placeholder is shown
                // instead.
                imageLoader.displayImage(orderStatus.getOrgImage().contains("https://api.delivery-service.example") ? orderStatus.getOrgImage() : "https://api.delivery-service.example" + orderStatus.getOrgImage(), imageOrg, displayImageOptionsOrg);
            } else {
                imageLoader.displayImage(null, imageOrg, displayImageOptionsOrg);
            }
            textOrgName.setText(TextUtils.isEmpty(orderStatus.getOrgName()) ? "" : orderStatus.getOrgName());

            // The bonus is cost / 10 with integer division, used both to pick the plural form and
            // as the shown number. For example, a cost of 455 gives 45, and a cost below 10 gives
            // 0.
            textBonus.setText(textBonus.getResources().getString(R.string.orderStatusUWillGot) + " " + textBonus.getResources().getQuantityString(R.plurals.ballsCounter, orderStatus.getCost() / 10, orderStatus.getCost() / 10));

            // The call button is shown only for status 1. An empty coord makes it a "call
            // restaurant" button; otherwise it is labeled "call courier".
            if (orderStatus.getStatus() == 1) {
                buttonCallCourier.setText(buttonCallCourier.getResources().getString(TextUtils.isEmpty(orderStatus.getCoord()) ? R.string.call_restraunt : R.string.call_courier));
                buttonCallCourier.setVisibility(View.VISIBLE);
            } else {
                buttonCallCourier.setVisibility(View.GONE);
            }

            // The button is disabled when there is no phone, so callCourier is not reached with an
            // empty number.
            buttonCallCourier.setEnabled(!TextUtils.isEmpty(orderStatus.getPhone()));

            // Listeners are set on every bind so that a recycled row acts on the item it currently
            // shows.
            buttonCallCourier.setOnClickListener(v -> orderStatusClickListener.callCourier(orderStatus.getPhone()));
            buttonWriteUs.setOnClickListener(v -> orderStatusClickListener.writeUs());

            // Question type 0 hides the question block, the flipper and the tracking row entirely.
            if (orderStatus.getQuestionType() == 0) {
                viewFlipper.setVisibility(View.GONE);
                trackOrder.setVisibility(View.GONE);
                layoutIsDelivered.setVisibility(View.GONE);
            } else {
                // The yes/no question appears only once the delivery time has passed. A null
                // delivery time, or one still in the future, falls through to the status flipper.
                if (orderStatus.getDelivery() != null && Calendar.getInstance().getTime().after(orderStatus.getDelivery())) {
                    viewFlipper.setVisibility(View.GONE);
                    trackOrder.setVisibility(View.GONE);
                    layoutIsDelivered.setVisibility(View.VISIBLE);

                    // Question type 1 asks whether the order was delivered; any other non-zero
                    // type asks the comment question.
                    textQuestionYesNo.setText(textQuestionYesNo.getResources().getString(orderStatus.getQuestionType() == 1 ? R.string.is_delivery_question : R.string.is_comment_question));

                    // The question type is read at click time, not bind time. A delivery "yes"
                    // needs a network connection: it sets type 2 and reports it, while offline it
                    // only shows a toast and leaves type 1. A comment "yes" sets 0 with no
                    // connection check. The adapter doesn't rebind the row here.
                    buttonYes.setOnClickListener(v -> {
                        if (orderStatus.getQuestionType() == 1) {
                            if (Utils.isOnline(buttonYes.getContext())) {
                                orderStatus.setQuestionType(2);
                                orderStatusClickListener.deliveryYes(orderStatus.getId(), orderStatus.getQuestionType());
                            } else {
                                Utils.showToast(buttonYes.getContext(), buttonYes.getResources().getString(R.string.errorViewInternetErrorDescription));
                            }
                        } else {
                            orderStatus.setQuestionType(0);
                            orderStatusClickListener.commentYes(orderStatus.getId(), orderStatus.getQuestionType());
                        }
                    });
                    // A delivery "no" also needs a connection and sets type 0. A comment "no" sets
                    // 0 without the check. Offline, a delivery "no" changes nothing but shows the
                    // toast.
                    buttonNo.setOnClickListener(v -> {
                        if (orderStatus.getQuestionType() == 1) {
                            if (Utils.isOnline(buttonNo.getContext())) {
                                orderStatus.setQuestionType(0);
                                orderStatusClickListener.deliveryNo(orderStatus.getId(), orderStatus.getQuestionType());
                            } else {
                                Utils.showToast(buttonNo.getContext(), buttonNo.getResources().getString(R.string.errorViewInternetErrorDescription));
                            }
                        } else {
                            orderStatus.setQuestionType(0);
                            orderStatusClickListener.commentNo(orderStatus.getId(), orderStatus.getQuestionType());
                        }
                    });
                } else {
                    viewFlipper.setVisibility(View.VISIBLE);
                    layoutIsDelivered.setVisibility(View.GONE);
                    // A non-empty extended status overrides the numeric status. It is shown as
                    // plain text on child 0 with the icon hidden.
                    if (!TextUtils.isEmpty(orderStatus.getExtStatus())) {
                        viewFlipper.setDisplayedChild(STATE_STATUS_OTHER);
                        imageStatus.setVisibility(View.GONE);
                        textStatus.setText(orderStatus.getExtStatus());
                    } else {
                        // Status 1 shows the accepted child with the detailed delivery time.
                        // Status 0 shows "waiting" with the processing icon. Any other value shows
                        // "canceled" with the canceled icon.
                        if (orderStatus.getStatus() == 1) {
                            viewFlipper.setDisplayedChild(STATE_STATUS_ACCEPTED);
                            textDeliveryTime.setText(orderStatus.getDetailedDeliveryTime(textDeliveryTime.getContext()));
                        } else {
                            viewFlipper.setDisplayedChild(STATE_STATUS_OTHER);
                            imageStatus.setVisibility(View.VISIBLE);
                            textStatus.setText(textStatus.getResources().getString(orderStatus.getStatus() == 0 ? R.string.waiting : R.string.canceled));
                            imageStatus.setImageResource(orderStatus.getStatus() == 0 ? R.drawable.ic_order_status_processing : R.drawable.ic_order_status_canceled);
                        }
                    }

                    trackOrder.setVisibility(View.GONE);
                    // Tapping the tracking row opens OrderTrackingActivity for this order's id.
                    trackOrder.setOnClickListener(v -> OrderTrackingActivity.show(trackOrder.getContext(), orderStatus.getId()));
                }
            }
        }
    }

    /**
     * The footer binds no data; its content comes entirely from footer_order_status.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
