/*
 * Turns a page of order-history records into an expandable list where each order appears as two
 * top-level groups. The first is a header showing the restaurant, status, total and an expand
 * toggle, and its children are the order's lines. The second is a footer with reorder and
 * go-to-restaurant buttons. setData flattens the orders into Group and Child records with
 * sequential ids. The expandable-adapter callbacks then read those records for counts, ids, view
 * types and binding. Button taps are passed to the OnOrderHistory callback supplied at
 * construction. The adapter also tells an endless-scroll host whether more orders remain to load.
 */
package ru.cynetro.android.zakazaka.ui.histrory;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileOrder;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaSets;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.ItemSet;
import ru.cynetro.android.zakazaka.ui.model.OrderItem;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.model.ProfileOrder;

class OrdersAdapter extends AbstractExpandableItemAdapter<AbstractExpandableItemViewHolder, AbstractExpandableItemViewHolder>
        implements EndlessAdapter {

    /**
     * The codes 0 and 1 are group view types and 2 to 5 are child view types; the library passes
     * these back as the viewType argument of the create and bind callbacks.
     */
    private static final int VIEW_RESTRAUNT_HEADER = 0;
    private static final int VIEW_RESTRAUNT_FOOTER = 1;
    private static final int VIEW_ITEM = 2;
    private static final int VIEW_SCORE_ITEM = 3;
    private static final int VIEW_SET_ITEM = 4;
    private static final int VIEW_BONUS_ITEM = 5;

    /**
     * Total number of orders on the server, stored by setData; -1 until the first call, so
     * isNeedMoreItems reports false before any data arrives.
     */
    private int totalItems = -1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Separate option sets so that dish pictures and restaurant logos each fall back to their own
     * default drawable while loading, for an empty URI, or on failure.
     */
    private DisplayImageOptions displayImageOptionsItem;
    private DisplayImageOptions displayImageOptionsOrg;

    private OnOrderHistory onOrderHistory;

    /**
     * Flat list of groups, with two entries (header then footer) per order in input order; it is
     * rebuilt whole by setData.
     */
    private List<Group> items = new ArrayList<>();

    OrdersAdapter(Context context, OnOrderHistory onOrderHistory) {
        super();

        // Stable ids let the expandable list keep expand state and animations tied to a row; the
        // ids come from the Group and Child records built in setData.
        setHasStableIds(true);

        displayImageOptionsItem = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_item)
                .showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        displayImageOptionsOrg = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        this.onOrderHistory = onOrderHistory;
    }

    /**
     * Replaces all current content rather than appending, so a paging caller must pass every order
     * loaded so far each time.
     */
    public void setData(ArrayList<ZakaProfileOrder> orders, int totalItems) {

        items.clear();

        this.totalItems = totalItems;

        // One counter is shared by groups and children, so no id repeats within a call. For
        // example, an order with two items and nothing else gets header 0, children 1 and 2 and
        // footer 3, and the next order's header gets 4.
        int id = 0;
        for (ZakaProfileOrder order : orders) {

            Group group = new Group();
            group.order = order;
            group.type = VIEW_RESTRAUNT_HEADER;
            group.id = id;
            items.add(group);
            id++;

            // Children are added in a fixed order: ordinary lines, then the optional score item,
            // then bonus items, then sets.
            for (ZakaOrderItem item : order.getItems()) {
                Child child = new Child();
                child.type = VIEW_ITEM;
                child.item = item;
                child.id = id;
                group.childs.add(child);
                id++;
            }

            if (order.getScoreItem() != null) {
                Child child = new Child();
                child.type = VIEW_SCORE_ITEM;
                child.item = order.getScoreItem();
                child.id = id;
                group.childs.add(child);
                id++;
            }

            for (ZakaItem item : order.getBonusItems()) {
                Child child = new Child();
                child.type = VIEW_BONUS_ITEM;
                child.item = item;
                child.id = id;
                group.childs.add(child);
                id++;
            }

            for (ZakaSets set : order.getSets()) {
                Child child = new Child();
                child.type = VIEW_SET_ITEM;
                child.item = set;
                child.id = id;
                group.childs.add(child);
                id++;
            }

            // The footer is its own group with no children and the same order reference, so it
            // binds buttons for that order but cannot expand.
            Group groupFooter = new Group();
            groupFooter.type = VIEW_RESTRAUNT_FOOTER;
            groupFooter.order = order;
            groupFooter.id = id;
            items.add(groupFooter);
            id++;
        }

        // A full refresh is needed because every position and id may have changed.
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // Each order contributes exactly two groups, so half the group count is the number of
        // orders loaded; for example, 20 groups against a total of 15 gives 10 < 15, so more are
        // needed.
        return items.size() / 2 < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return items.get(groupPosition).childs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).childs.get(childPosition).id;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return items.get(groupPosition).type;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return items.get(groupPosition).childs.get(childPosition).type;
    }

    @Override
    public AbstractExpandableItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (getGroupItemViewType(viewType) == VIEW_RESTRAUNT_HEADER) {
            return new OrderViewHolder(inflater.inflate(R.layout.item_order_restraunt_header, parent, false));
        } else {
            return new OrderFooterViewHolder(inflater.inflate(R.layout.item_order_footer, parent, false));
        }
    }

    @Override
    public AbstractExpandableItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every child type shares one layout; the bind methods differentiate them by text, badge
        // and strikethrough.
        return new OrderItemViewHolder(inflater.inflate(R.layout.item_order_item, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(AbstractExpandableItemViewHolder holder, final int groupPosition, int viewType) {
        // Marking the row clickable lets the expandable manager receive taps on the header to
        // toggle expansion.
        holder.itemView.setClickable(true);
        switch (viewType) {
            case VIEW_RESTRAUNT_HEADER:
                ((OrderViewHolder) holder).bind(items.get(groupPosition).order, items.get(groupPosition).childs.size());
                break;
            case VIEW_RESTRAUNT_FOOTER:
                ((OrderFooterViewHolder) holder).bind(items.get(groupPosition).order);
                break;

        }
    }

    @Override
    public void onBindChildViewHolder(AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {

        // The cast holds because onCreateChildViewHolder only ever creates OrderItemViewHolder.
        OrderItemViewHolder orderItemViewHolder = (OrderItemViewHolder) holder;
        switch (viewType) {
            case VIEW_ITEM:
                // Each child's item was stored as Object in setData, so the cast here must match
                // the type that setData paired with this view type.
                orderItemViewHolder.bindItem((OrderItem) items.get(groupPosition).childs.get(childPosition).item);
                break;
            case VIEW_BONUS_ITEM:
                orderItemViewHolder.bindBonusItem((Item) items.get(groupPosition).childs.get(childPosition).item);
                break;
            case VIEW_SCORE_ITEM:
                orderItemViewHolder.bindScoreItem((Item) items.get(groupPosition).childs.get(childPosition).item);
                break;
            case VIEW_SET_ITEM:
                orderItemViewHolder.bindSetItem(((ItemSet) items.get(groupPosition).childs.get(childPosition).item));
                break;
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(AbstractExpandableItemViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Only groups with children can toggle, which excludes every footer and any header of an
        // order with no lines, score item, bonus items or sets.
        return items.get(groupPosition).childs.size() > 0;
    }

    /**
     * Returns false as soon as any ordinary order line has no linked item, and true for an order
     * with no lines at all; only regular lines are checked, not bonus, score or set entries.
     */
    private boolean isAllHave(ProfileOrder order) {

        for (int i = 0; i <= order.getItems().size() - 1; i++) {
            if (order.getItems().get(i).getItem() == null ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the header row of an order: logo, title, date, status styling, total price and the
     * expand or collapse label.
     */
    private class OrderViewHolder extends AbstractExpandableItemViewHolder {

        private AppCompatImageView imageViewRestrauntLogo;
        private AppCompatTextView textViewRestrauntTitle;
        private AppCompatTextView textViewOrderStatus;
        private AppCompatTextView textViewOrderScore;
        private AppCompatTextView textViewOrderSumValue;
        private AppCompatTextView textViewOrderDate;
        private AppCompatTextView textViewOrderShowHideItems;

        private OrderViewHolder(View itemView) {
            super(itemView);
            imageViewRestrauntLogo = itemView.findViewById(R.id.imageViewRestrauntLogo);
            textViewRestrauntTitle = itemView.findViewById(R.id.textViewRestrauntTitle);
            textViewOrderStatus = itemView.findViewById(R.id.textViewOrderStatus);
            textViewOrderScore = itemView.findViewById(R.id.textViewOrderScore);
            textViewOrderSumValue = itemView.findViewById(R.id.textViewOrderSumValue);
            textViewOrderDate = itemView.findViewById(R.id.textViewOrderDate);
            textViewOrderShowHideItems = itemView.findViewById(R.id.textViewOrderShowHideItems);
        }

        /**
         * The countItems argument is the header's child count, so the label counts score, bonus
         * and set rows as well as ordinary lines.
         */
        public void bind(final ProfileOrder order, int countItems) {

            imageLoader.displayImage(order.getRestrImage(), imageViewRestrauntLogo, displayImageOptionsOrg);
            textViewOrderDate.setText(order.getCreateDate());
            textViewRestrauntTitle.setText(order.getOrg().getName());

            // Each status branch sets text, icon, colour and score visibility together, because
            // recycled holders would otherwise keep values from a previously bound order.
            switch (order.getStatus()) {
                case 0: {
                    textViewOrderStatus.setText(StringUtils.capitalize(textViewOrderStatus.getResources().getString(R.string.orderStatusStatus0)));
                    textViewOrderStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textViewOrderStatus.setTextColor(ContextCompat.getColor(textViewOrderStatus.getContext(), R.color.textLightGray));
                    textViewOrderScore.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    //done
                    textViewOrderStatus.setText(StringUtils.capitalize(textViewOrderStatus.getResources().getString(R.string.orderStatusStatus1)));
                    textViewOrderStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_order_done, 0, 0, 0);
                    textViewOrderStatus.setTextColor(ContextCompat.getColor(textViewOrderStatus.getContext(), R.color.green));
                    textViewOrderScore.setVisibility(View.VISIBLE);
                    // The bonus value selects the plural form and also fills the number, for
                    // example 3 gives the "few" form of the points string, prefixed by "+ ".
                    textViewOrderScore.setText("+ " + textViewOrderScore.getResources().getQuantityString(R.plurals.cartBallsCounter, order.getBonus(), order.getBonus()));
                    break;
                }
                case 2: {
                    textViewOrderStatus.setText(StringUtils.capitalize(textViewOrderStatus.getResources().getString(R.string.orderStatusStatus2)));
                    textViewOrderStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textViewOrderStatus.setTextColor(ContextCompat.getColor(textViewOrderStatus.getContext(), R.color.textColorRed));
                    textViewOrderScore.setVisibility(View.GONE);
                    break;
                }
                default: {
                    // Unknown status codes blank the label and icon, but the text colour keeps
                    // whatever was last applied to this holder.
                    textViewOrderStatus.setText("");
                    textViewOrderStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    textViewOrderScore.setVisibility(View.GONE);
                }
            }

            // The shown sum adds the order price and the delivery price; for example, 500 and 150
            // display as "650" followed by the currency string.
            textViewOrderSumValue.setText(String.format("%d %s", order.getOrderPrice()+order.getDeliveryPrice(), textViewOrderSumValue.getResources().getString(R.string.rubble)));

            // 4 is the "group is expanded" state flag
            if ((this.getExpandStateFlags() & 4) != 0) {
                textViewOrderShowHideItems.setText(R.string.orderingHitoryCollapseList);
            } else {
                // When collapsed, the label also shows how many child rows would appear, for
                // example "(4)".
                textViewOrderShowHideItems.setText(textViewOrderShowHideItems.getResources().getString(R.string.orderingHitoryExpandList)  + " (" +countItems+ ")");
            }
        }
    }

    /**
     * Binds the footer row of an order, wiring its two buttons to the OnOrderHistory callback.
     */
    private class OrderFooterViewHolder extends AbstractExpandableItemViewHolder {

        private AppCompatButton buttonOrderingHistoryGoToRestr;
        private AppCompatButton buttonOrderingHistoryReorder;

        private OrderFooterViewHolder(View itemView) {
            super(itemView);
            buttonOrderingHistoryGoToRestr = itemView.findViewById(R.id.buttonOrderingHistoryGoToRestr);
            buttonOrderingHistoryReorder = itemView.findViewById(R.id.buttonOrderingHistoryReorder);
        }

        public void bind(final ProfileOrder order) {

            // The listener is replaced on every bind so that a recycled footer reports the order
            // it now shows, not the one it showed before.
            if (order.getCanReorder()) {
                buttonOrderingHistoryReorder.setVisibility(View.VISIBLE);
                buttonOrderingHistoryReorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAllHave is evaluated at tap time and tells the callback whether every
                        // ordinary line still has its item.
                        onOrderHistory.onOrderHistoryReorder(order.getId(), isAllHave(order));
                    }
                });

            } else {
                // INVISIBLE rather than GONE keeps the button's space so the restaurant button
                // does not shift between orders.
                buttonOrderingHistoryReorder.setVisibility(View.INVISIBLE);
            }

            buttonOrderingHistoryGoToRestr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderHistory.onOrderHistoryGoToRestr(order.getOrg());
                }
            });
        }
    }

    /**
     * One holder serves all four child types; each bind method sets title, price, amount,
     * description, image and badge so no field leaks from a previous row.
     */
    private class OrderItemViewHolder extends AbstractExpandableItemViewHolder {

        private AppCompatTextView textViewItemTitle;
        private AppCompatImageView imageViewItemImage;
        private AppCompatImageView imageViewBadge;
        private AppCompatTextView textViewItemDescription;
        private AppCompatTextView textViewItemPrice;
        private AppCompatTextView textViewItemAmount;

        private OrderItemViewHolder(View itemView) {
            super(itemView);

            textViewItemTitle = itemView.findViewById(R.id.textViewItemTitle);
            imageViewItemImage = itemView.findViewById(R.id.imageViewItemImage);
            imageViewBadge = itemView.findViewById(R.id.imageViewBadge);
            textViewItemDescription = itemView.findViewById(R.id.textViewItemDescription);
            textViewItemPrice = itemView.findViewById(R.id.textViewItemPrice);
            textViewItemAmount = itemView.findViewById(R.id.textViewItemAmount);
        }

        /**
         * A line whose linked item is null is drawn struck through, shown without description and
         * given the default image.
         */
        public void bindItem(OrderItem orderItem) {
            bindCommonData(orderItem.getTitle(),
                    orderItem.getBasketCost() + " " + itemView.getResources().getString(R.string.rubble),
                    orderItem.getAmount(),
                    orderItem.getItem()!=null);

            if (orderItem.getItem() != null && !TextUtils.isEmpty(orderItem.getItem().getDescription())) {
                textViewItemDescription.setText(orderItem.getItem().getDescription());
                textViewItemDescription.setVisibility(View.VISIBLE);
            } else {
                textViewItemDescription.setVisibility(View.INVISIBLE);
            }

            if (orderItem.getItem() != null) {
                imageLoader.displayImage(orderItem.getItem().getImage(), imageViewItemImage, displayImageOptionsItem);
            } else {
                // Cancelling first stops an image still loading for this recycled view from
                // replacing the default picture afterwards.
                imageLoader.cancelDisplayTask(imageViewItemImage);
                imageViewItemImage.setImageResource(R.drawable.default_item);
            }

            imageViewBadge.setVisibility(View.GONE);
        }

        /**
         * Score items show their cost in points through a plural string, with a fixed amount of 1
         * and never struck through.
         */
        void bindScoreItem(Item item) {
            bindCommonData(
                    item.getName(),
                    itemView.getResources().getQuantityString(R.plurals.cartBallsCounter, item.getBonusCost(), item.getBonusCost()),
                    1,
                    true
                    );

            if (!TextUtils.isEmpty(item.getDescription())) {
                textViewItemDescription.setText(item.getDescription());
                textViewItemDescription.setVisibility(View.VISIBLE);
            } else {
                textViewItemDescription.setVisibility(View.INVISIBLE);
            }

            imageLoader.displayImage(item.getImage(), imageViewItemImage, displayImageOptionsItem);
            imageViewBadge.setImageResource(R.drawable.badge_score);
            imageViewBadge.setVisibility(View.VISIBLE);
        }

        /**
         * Bonus items show a fixed label instead of a price and carry the promo badge.
         */
        void bindBonusItem(Item item) {

            bindCommonData(
                    item.getName(),
                    itemView.getResources().getString(R.string.cartBonusItemTitle),
                    1,
                    true
            );

            if (!TextUtils.isEmpty(item.getDescription())) {
                textViewItemDescription.setText(item.getDescription());
                textViewItemDescription.setVisibility(View.VISIBLE);
            } else {
                textViewItemDescription.setVisibility(View.INVISIBLE);
            }

            imageLoader.displayImage(item.getImage(), imageViewItemImage, displayImageOptionsItem);
            imageViewBadge.setImageResource(R.drawable.badge_promo);
            imageViewBadge.setVisibility(View.VISIBLE);
        }

        /**
         * Sets use a generic set title, with the description built from the set's contents, so the
         * description is always visible.
         */
        void bindSetItem(ItemSet item) {
            bindCommonData(
                    itemView.getResources().getString(R.string.cartSetTitle),
                    item.getCost() + " " + itemView.getResources().getString(R.string.rubble),
                    1,
                    true);
            textViewItemDescription.setText(item.getListOfItemsAsDescription());
            textViewItemDescription.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getImage(), imageViewItemImage, displayImageOptionsItem);
            imageViewBadge.setImageResource(R.drawable.badge_promo);
            imageViewBadge.setVisibility(View.VISIBLE);
        }

        /**
         * Every child bind goes through here, so title, price, amount and strikethrough are reset
         * for each bind.
         */
        private void bindCommonData(String title, String price, int amount, boolean isAvailable) {
            textViewItemTitle.setText(title);
            textViewItemPrice.setText(price);
            textViewItemAmount.setText("x" + amount);
            if (isAvailable) {
                // The strikethrough bit is cleared explicitly because a recycled view may still
                // carry it from an unavailable line.
                textViewItemTitle.setPaintFlags(textViewItemTitle.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                textViewItemPrice.setPaintFlags(textViewItemPrice.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                //strikethroughtext
                textViewItemTitle.setPaintFlags(textViewItemTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textViewItemPrice.setPaintFlags(textViewItemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list; it receives the order id together with the
     * all-items-present flag when reordering, and the restaurant when opening it.
     */
    interface OnOrderHistory {
        void onOrderHistoryReorder(long orderId, boolean isAllExist);
        void onOrderHistoryGoToRestr(Org org);
    }

    /**
     * Group is a header or footer record; only headers are given children in setData.
     */
    private class Group {
        int id;
        int type;
        ProfileOrder order;
        List<Child> childs = new ArrayList<>();
    }

    /**
     * Child holds one row under a header; the item object's class depends on the type and is cast
     * back in onBindChildViewHolder.
     */
    private class Child {
        int id;
        int type;
        Object item;
    }


}
