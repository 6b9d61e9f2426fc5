/*
 * Backs a RecyclerView list of Org cards with an optional leading geolocation header row, plain
 * cards, swipeable "recently" cards and a placeholder row that stands in for a recently card
 * swiped away. Adapter positions map to indices in items through geolocationItemWeight, which
 * getItemCount, getItem and addData all use, so the header flag and that offset must change
 * together. Swiping open a working recently card while online stores its height in removedItem,
 * which turns the row into the placeholder, and posts a 2-second Handler kept in handlerItem that
 * then deletes the Org. The placeholder's cancel button stops that Handler and drops the
 * removedItem entry, which turns the row back into a card.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Also serves EndlessAdapter: isNeedMoreItems and getTotalItems report whether another page is
 * needed.
 */
public class RestrauntsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * Callbacks to the host: card taps, swipe removal while online, cancel of a removal, and the
     * header's enable and close actions.
     */
    public interface OnRestrauntClickListener {
        void onRestrauntClick(Org org);

        void onRemoveRestrauntClick(Org org);

        void onRestoreRestrauntClick(Org org);

        void goOnGeolocation();

        void hideGeolocationItem();
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder treats any value other than the
     * first three as ITEM_RESTRAUNT_RECENTLY_REMOVED.
     */
    private static final int ITEM_GEOLOCATION = 0;
    private static final int ITEM_RESTRAUNT = 1;
    private static final int ITEM_RESTRAUNT_RECENTLY = 2;
    private static final int ITEM_RESTRAUNT_RECENTLY_REMOVED = 3;

    /**
     * Adapter position of the header row; only 0 (shown) or -1 (hidden) is ever assigned.
     */
    private int geolocationItemPosition = -1;
    /**
     * 1 while the header is shown, else 0; it is the offset between adapter positions and indices
     * into items, so it must always agree with geolocationItemPosition.
     */
    private int geolocationItemWeight = 0;
    private List<Org> items = new ArrayList<>();
    /**
     * Org id to the card's pixel height at swipe time; an entry whose value is not -1 makes a
     * recently row render as the placeholder, which reuses the height.
     */
    private HashMap<Long, Integer> removedItem = new HashMap<>();
    /**
     * Org id to the Handler holding that Org's pending delayed removal, so cancel can stop it.
     */
    private HashMap<Long, Handler> handlerItem = new HashMap<>();
    /**
     * Total reported with the last addData or setData; -1 until then, so isNeedMoreItems returns
     * false before the first load.
     */
    private int totalItems = -1;
    private OnRestrauntClickListener onRestrauntClickListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;
    /**
     * Header mode: "button_close", "have_order" and "gps_on" hide the header and any other value
     * shows it; stays null with the public constructor.
     */
    private String showGeolocationItem;
    /**
     * Makes the "geolocation_popup" event log once per adapter, although the header row can be
     * bound many times.
     */
    private boolean isShowGeoHeader = false;
    /**
     * The adapter position of the last touched working recently shown card is stored here as text.
     * onOpen compares this string with the row's position.
     */
    private String swipePosition = "";


    /**
     * Leaves the header hidden (position -1, weight 0) and builds image options: rounded corners
     * from card_corner_radius, default_org while loading, for empty URIs and on failure, memory
     * and disk caching, and resetting recycled views before loading.
     */
    public RestrauntsListAdapter(Context context, OnRestrauntClickListener onRestrauntClickListener) {
        this.onRestrauntClickListener = onRestrauntClickListener;
        this.displayImageOptions = new DisplayImageOptions
                .Builder()
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Sets the header mode first; showGeolocationItem must be non-null because
     * setShowGeolocationItem calls equals on it. Image options match the public constructor.
     */
    RestrauntsListAdapter(Context context, OnRestrauntClickListener onRestrauntClickListener,
                          String showGeolocationItem) {
        setShowGeolocationItem(showGeolocationItem);
        this.onRestrauntClickListener = onRestrauntClickListener;
        this.displayImageOptions = new DisplayImageOptions
                .Builder()
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Inflates the layout matching the view type from getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_GEOLOCATION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geolocation_org_list, parent, false);
            return new GeolocationViewHolder(view);
        } else if (viewType == ITEM_RESTRAUNT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restraunt, parent, false);
            return new RestrauntViewHolder(view);
        } else if (viewType == ITEM_RESTRAUNT_RECENTLY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restraunt_recently, parent, false);
            return new RecentlyRestrauntViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restraunt_recently_removed, parent, false);
            return new RecentlyRemovedRestrauntViewHolder(view);
        }
    }

    /**
     * Re-reads the view type for the position so the cast matches the holder built for it; the
     * recently holder gets the position, not the Org, because its swipe callbacks compare
     * positions and re-fetch the Org by position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_GEOLOCATION) {
            GeolocationViewHolder geolocationViewHolder = (GeolocationViewHolder) holder;
            geolocationViewHolder.bind();
        } else if (getItemViewType(position) == ITEM_RESTRAUNT) {
            RestrauntViewHolder restrauntViewHolder = (RestrauntViewHolder) holder;
            restrauntViewHolder.bind(getItem(position));
        } else if (getItemViewType(position) == ITEM_RESTRAUNT_RECENTLY) {
            RecentlyRestrauntViewHolder recentlyRestrauntViewHolder = (RecentlyRestrauntViewHolder) holder;
            recentlyRestrauntViewHolder.bind(position);
        } else {
            RecentlyRemovedRestrauntViewHolder recentlyRemovedRestrauntViewHolder = (RecentlyRemovedRestrauntViewHolder) holder;
            recentlyRemovedRestrauntViewHolder.bind(getItem(position));
        }
    }

    /**
     * The header check runs first so getItem is never asked for the header position, which would
     * index -1 in items; e.g. with the header shown, position 0 is the header and position 3 is
     * items[2].
     */
    @Override
    public int getItemViewType(int position) {
        if (position == geolocationItemPosition) {
            return ITEM_GEOLOCATION;
        } else {
            Org item = getItem(position);
            if (item.isRecently()) {
                // The containsKey test keeps get from returning null, which would throw when
                // unboxed for the != -1 comparison.
                if (!removedItem.isEmpty() && removedItem.keySet().contains(item.getId()) &&
                        removedItem.get(item.getId()) != -1) {
                    return ITEM_RESTRAUNT_RECENTLY_REMOVED;
                } else {
                    return ITEM_RESTRAUNT_RECENTLY;
                }
            } else {
                return ITEM_RESTRAUNT;
            }
        }

    }

    /**
     * Orgs plus the header row if shown; e.g. 10 Orgs with the header gives 11.
     */
    @Override
    public int getItemCount() {
        return items.size() + geolocationItemWeight;
    }

    /**
     * Appends a page after existing rows, header included; e.g. header shown, 20 Orgs loaded, 20
     * added: notifyItemRangeInserted(21, 20). removedItem and pending removals are kept.
     */
    public void addData(List<? extends Org> items, int totalItems) {
        int currentSize = this.items.size();
        this.items.addAll(items);
        this.totalItems = totalItems;
        notifyItemRangeInserted(currentSize + geolocationItemWeight, items.size());
    }

    /**
     * Replaces every Org and clears removedItem so no placeholder survives; handlerItem is left as
     * is, so a pending removal still fires and removes an Org with the same id if the new list
     * holds one.
     */
    public void setData(List<? extends Org> items, int totalItems) {
        this.items.clear();
        this.removedItem.clear();
        this.items.addAll(items);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the current header mode, or null if it was never set.
     */
    String getShowGeolocationItem() {
        return showGeolocationItem;
    }

    /**
     * Any value not among the three hiding strings shows the header at position 0 with weight 1; a
     * full refresh is needed because every row shifts by one; a null argument throws from equals.
     */
    void setShowGeolocationItem(String showGeolocationItem) {
        this.showGeolocationItem = showGeolocationItem;
        geolocationItemPosition = showGeolocationItem.equals("button_close") ||
                showGeolocationItem.equals("have_order") ||
                showGeolocationItem.equals("gps_on") ? -1 : 0;
        geolocationItemWeight = showGeolocationItem.equals("button_close") ||
                showGeolocationItem.equals("have_order") ||
                showGeolocationItem.equals("gps_on") ? 0 : 1;
        notifyDataSetChanged();
    }

    /**
     * Compares loaded Orgs, not rows, with the total; e.g. 20 loaded of 45 gives true, and any
     * load once totalItems is -1 gives false.
     */
    @Override
    public boolean isNeedMoreItems() {
        return items.size() < getTotalItems();
    }

    /**
     * Must not be called for the header position, where getItem would index -1 in items.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * The number of Orgs loaded so far; unlike getItemCount, the header row is not counted.
     */
    int getOrgCount() {
        return items.size();
    }

    /**
     * Linear scan by id; returns an index into items, not an adapter position (no header offset),
     * or -1 when the id is absent.
     */
    private int findPosition(long id) {
        for (Org o : items) {
            if (o.getId() == id) {
                return items.indexOf(o);
            }
        }
        return -1;
    }

    /**
     * Adapter position to items index; e.g. header shown, position 1 gives items[0], header hidden
     * it gives items[1].
     */
    private Org getItem(int position) {
        return items.get(position - geolocationItemWeight);
    }

    /**
     * Header row with a close icon and a button that asks to enable geolocation.
     */
    private class GeolocationViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageHideGeolocationItem;
        AppCompatButton buttonOnGeolocation;

        GeolocationViewHolder(View itemView) {
            super(itemView);
            imageHideGeolocationItem = itemView.findViewById(R.id.imageHideGeolocationItem);
            buttonOnGeolocation = itemView.findViewById(R.id.buttonOnGeolocation);
        }

        /**
         * Listeners are reattached on each bind; the close handler drops the header locally and
         * tells the host.
         */
        public void bind() {
            if (!isShowGeoHeader) {
                Amplitude.getInstance().logEvent("geolocation_popup");
                isShowGeoHeader = true;
            }

            imageHideGeolocationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only position and weight are reset; showGeolocationItem keeps its previous
                    // value. Both fields change before notifyDataSetChanged so the refresh sees
                    // the list without the header.
                    geolocationItemPosition = -1;
                    geolocationItemWeight = 0;
                    onRestrauntClickListener.hideGeolocationItem();
                    notifyDataSetChanged();
                }
            });

            buttonOnGeolocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("geolocation_popup_on");
                    onRestrauntClickListener.goOnGeolocation();
                }
            });
        }
    }

    /**
     * Card for Orgs that are not recently ones; no swipe handling.
     */
    private class RestrauntViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textViewRestrauntTitle;
        AppCompatTextView textViewRestrauntPreorder;
        AppCompatImageView imageViewRestrauntLogo;
        AppCompatTextView textViewRestrauntTimeToOpening;
        AppCompatRatingBar ratingBarRestraunt;
        AppCompatTextView textViewRestrauntRatingCount;
        AppCompatTextView textViewRestrauntCuisines;
        AppCompatTextView textViewRestrauntDistance;
        AppCompatImageView imageViewRestrauntPayOnline;
        AppCompatTextView textViewRestrauntPriceFrom;
        AppCompatTextView textViewRestrauntDeleveryPrice;
        AppCompatTextView textViewRestrauntDeliveryTime;
        AppCompatImageView imageViewRestrauntBadge;

        RestrauntViewHolder(View itemView) {
            super(itemView);
            textViewRestrauntTitle = itemView.findViewById(R.id.textViewRestrauntTitle);
            textViewRestrauntPreorder = itemView.findViewById(R.id.textViewRestrauntPreorder);
            imageViewRestrauntLogo = itemView.findViewById(R.id.imageViewRestrauntLogo);
            textViewRestrauntTimeToOpening = itemView.findViewById(R.id.textViewRestrauntTimeToOpening);
            ratingBarRestraunt = itemView.findViewById(R.id.ratingBarRestraunt);
            textViewRestrauntRatingCount = itemView.findViewById(R.id.textViewRestrauntRatingCount);
            textViewRestrauntCuisines = itemView.findViewById(R.id.textViewRestrauntCuisines);
            textViewRestrauntDistance = itemView.findViewById(R.id.textViewRestrauntDistance);
            imageViewRestrauntPayOnline = itemView.findViewById(R.id.imageViewRestrauntPayOnline);
            textViewRestrauntPriceFrom = itemView.findViewById(R.id.textViewRestrauntPriceFrom);
            textViewRestrauntDeleveryPrice = itemView.findViewById(R.id.textViewRestrauntDeleveryPrice);
            textViewRestrauntDeliveryTime = itemView.findViewById(R.id.textViewRestrauntDeliveryTime);
            imageViewRestrauntBadge = itemView.findViewById(R.id.imageViewRestrauntBadge);
        }

        /**
         * Each visibility is set in both branches because holders are recycled and would otherwise
         * keep the previous Org's state.
         */
        public void bind(final Org org) {
            textViewRestrauntTitle.setText(org.getName());
            textViewRestrauntCuisines.setText(org.getCuisines());
            textViewRestrauntDistance.setText(String.format("%s %s",
                    org.getDistance(), itemView.getContext().getString(R.string.distanceKm)));

            // The payment icon shows when either card or online payment is available.
            if (org.isPayCard() || org.isPayOnline()) {
                imageViewRestrauntPayOnline.setVisibility(View.VISIBLE);
            } else {
                imageViewRestrauntPayOnline.setVisibility(View.GONE);
            }

            // resetViewBeforeLoading in the shared options keeps a recycled holder from briefly
            // showing the previous Org's logo.
            imageLoader.displayImage(org.getImage(), imageViewRestrauntLogo, displayImageOptions);

            // No ratings hides both rating views; otherwise the count shows in brackets, e.g. 12
            // gives "(12)".
            if (org.getRatingCount() == 0) {
                textViewRestrauntRatingCount.setVisibility(View.GONE);
                ratingBarRestraunt.setVisibility(View.GONE);
            } else {
                ratingBarRestraunt.setRating(org.getRating());
                ratingBarRestraunt.setVisibility(View.VISIBLE);
                textViewRestrauntRatingCount.setVisibility(View.VISIBLE);
                textViewRestrauntRatingCount.setText(String.format("(%s)", String.valueOf(org.getRatingCount())));
            }

            // Currency suffix with a leading space; the %d conversions need integral values from
            // getMinOrderSum and getDeliveryPrice, e.g. 500 gives "500" followed by the suffix.
            final String rublle = " " + itemView.getContext().getString(R.string.rubble);

            textViewRestrauntPriceFrom.setText(String.format("%d%s", org.getMinOrderSum(), rublle));
            textViewRestrauntDeleveryPrice.setText(String.format("%d%s", org.getDeliveryPrice(), rublle));
            textViewRestrauntDeliveryTime.setText(org.getDeliveryTime(itemView.getResources().getString(R.string.minutes),
                    itemView.getResources().getString(R.string.hourDot),
                    itemView.getResources().getString(R.string.tomorrow)));

            // Working Orgs hide the opening-time views and pick a badge from the label; unknown
            // labels hide it, and getLabel must not return null, since switching on a null String
            // throws.
            if (org.isWork()) {
                textViewRestrauntPreorder.setVisibility(View.GONE);
                textViewRestrauntTimeToOpening.setVisibility(View.GONE);
                String label = org.getLabel();
                switch (label) {
                    case "bonus":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_score);
                        break;

                    case "promo":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_promo);
                        break;

                    case "best":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_best);
                        break;

                    case "new":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_new);
                        break;

                    case "recommend":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_recommend);
                        break;

                    default:
                        imageViewRestrauntBadge.setVisibility(View.GONE);
                        break;
                }
            } else {
                imageViewRestrauntBadge.setVisibility(View.GONE);
                textViewRestrauntPreorder.setVisibility(View.VISIBLE);
                textViewRestrauntTimeToOpening.setVisibility(View.VISIBLE);
                // Hours and minutes until delivery starts; whole days are dropped by % 24. E.g.
                // 5,400,000 ms gives 1 hour 30 minutes, so both parts show; 1,500,000 ms gives 0
                // hours, so only "25" minutes shows; 90,000,000 ms (25 hours) shows 1 hour 0
                // minutes.
                long millis = org.getTimeToDeliveryStartMs();
                final String buffer;
                if (millis / (60 * 60 * 1000) % 24 == 0) {
                    buffer = String.format("%s%d %s",
                            itemView.getResources().getString(R.string.restrauntToOpening),
                            (int) ((millis / (60 * 1000) % 60)),
                            itemView.getResources().getString(R.string.minDot));
                } else {
                    buffer = String.format("%s%d %s  %d %s",
                            itemView.getResources().getString(R.string.restrauntToOpening),
                            (int) ((millis / (60 * 60 * 1000) % 24)),
                            itemView.getResources().getString(R.string.hourDot),
                            (int) ((millis / (60 * 1000) % 60)),
                            itemView.getResources().getString(R.string.minDot));
                }
                textViewRestrauntTimeToOpening.setText(buffer);
            }

            // Replaced on every bind so a tap reports the Org now bound, not a recycled holder's
            // earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRestrauntClickListener.onRestrauntClick(org);
                }
            });
        }
    }

    /**
     * Recently card inside a SwipeLayout; swiping a working Org open starts its delayed removal.
     */
    private class RecentlyRestrauntViewHolder extends RecyclerView.ViewHolder {
        View topLevelView;
        SwipeLayout swipeLayout;
        AppCompatTextView textViewRestrauntTitle;
        AppCompatTextView textViewRestrauntPreorder;
        AppCompatImageView imageViewRestrauntLogo;
        AppCompatTextView textViewRestrauntTimeToOpening;
        AppCompatRatingBar ratingBarRestraunt;
        AppCompatTextView textViewRestrauntRatingCount;
        AppCompatTextView textViewRestrauntCuisines;
        AppCompatTextView textViewRestrauntDistance;
        AppCompatImageView imageViewRestrauntPayOnline;
        AppCompatTextView textViewRestrauntPriceFrom;
        AppCompatTextView textViewRestrauntDeleveryPrice;
        AppCompatTextView textViewRestrauntDeliveryTime;
        AppCompatImageView imageViewRestrauntBadge;
        LinearLayoutCompat layoutNearestOrder;

        RecentlyRestrauntViewHolder(View itemView) {
            super(itemView);
            topLevelView = itemView.findViewById(R.id.top_level_view);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            textViewRestrauntTitle = itemView.findViewById(R.id.textViewRestrauntTitle);
            textViewRestrauntPreorder = itemView.findViewById(R.id.textViewRestrauntPreorder);
            imageViewRestrauntLogo = itemView.findViewById(R.id.imageViewRestrauntLogo);
            textViewRestrauntTimeToOpening = itemView.findViewById(R.id.textViewRestrauntTimeToOpening);
            ratingBarRestraunt = itemView.findViewById(R.id.ratingBarRestraunt);
            textViewRestrauntRatingCount = itemView.findViewById(R.id.textViewRestrauntRatingCount);
            textViewRestrauntCuisines = itemView.findViewById(R.id.textViewRestrauntCuisines);
            textViewRestrauntDistance = itemView.findViewById(R.id.textViewRestrauntDistance);
            imageViewRestrauntPayOnline = itemView.findViewById(R.id.imageViewRestrauntPayOnline);
            textViewRestrauntPriceFrom = itemView.findViewById(R.id.textViewRestrauntPriceFrom);
            textViewRestrauntDeleveryPrice = itemView.findViewById(R.id.textViewRestrauntDeleveryPrice);
            textViewRestrauntDeliveryTime = itemView.findViewById(R.id.textViewRestrauntDeliveryTime);
            imageViewRestrauntBadge = itemView.findViewById(R.id.imageViewRestrauntBadge);
            layoutNearestOrder = itemView.findViewById(R.id.layoutNearestOrder);
        }

        /**
         * The position is captured by the touch and swipe listeners, so they act on the position
         * this holder had when bound.
         */
        public void bind(final int position) {
            final Org org = getItem(position);

            textViewRestrauntTitle.setText(org.getName());
            textViewRestrauntCuisines.setText(org.getCuisines());
            textViewRestrauntDistance.setText(String.format("%s %s",
                    org.getDistance(), itemView.getContext().getString(R.string.distanceKm)));

            if (org.isPayCard() || org.isPayOnline()) {
                imageViewRestrauntPayOnline.setVisibility(View.VISIBLE);
            } else {
                imageViewRestrauntPayOnline.setVisibility(View.GONE);
            }

            imageLoader.displayImage(org.getImage(), imageViewRestrauntLogo, displayImageOptions);

            if (org.getRatingCount() == 0) {
                textViewRestrauntRatingCount.setVisibility(View.GONE);
                ratingBarRestraunt.setVisibility(View.GONE);
            } else {
                ratingBarRestraunt.setRating(org.getRating());
                ratingBarRestraunt.setVisibility(View.VISIBLE);
                textViewRestrauntRatingCount.setVisibility(View.VISIBLE);
                textViewRestrauntRatingCount.setText(String.format("(%s)", String.valueOf(org.getRatingCount())));
            }

            final String rublle = " " + itemView.getContext().getString(R.string.rubble);

            textViewRestrauntPriceFrom.setText(String.format("%d%s", org.getMinOrderSum(), rublle));
            textViewRestrauntDeleveryPrice.setText(String.format("%d%s", org.getDeliveryPrice(), rublle));
            textViewRestrauntDeliveryTime.setText(org.getDeliveryTime(itemView.getResources().getString(R.string.minutes),
                    itemView.getResources().getString(R.string.hourDot),
                    itemView.getResources().getString(R.string.tomorrow)));

            // The show mode is set on every bind because the holder and its SwipeLayout are
            // reused.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

            // Only working Orgs can be swiped; their touch listener records the touched position
            // for onOpen to match.
            if (org.isWork()) {
                swipeLayout.setSwipeEnabled(true);
                swipeLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stores the position's decimal text. For example, touches on rows 2 and
                        // then 5 leave "5", and only the row at position 5 will match in onOpen.
                        swipePosition = String.valueOf(position);
                        // Returning false leaves the touch unconsumed, so the SwipeLayout still
                        // receives it and can drag.
                        return false;
                    }
                });
                layoutNearestOrder.setVisibility(View.VISIBLE);
            } else {
                swipeLayout.setSwipeEnabled(false);
                layoutNearestOrder.setVisibility(View.GONE);
            }

            // Clearing first keeps a recycled holder from collecting listeners from earlier binds
            // that would fire for old positions.
            swipeLayout.removeAllSwipeListener();
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    // Acts only when the last touched row is this one, so an open not started by a
                    // touch on this row does nothing; clearing swipePosition stops a later open
                    // from matching again.
                    if (!TextUtils.isEmpty(swipePosition) && position == Integer.parseInt(swipePosition)) {
                        swipePosition = "";
                        final Org org = getItem(position);
                        // Offline, a toast is shown and the card is closed, so nothing is removed.
                        if (Utils.isOnline(swipeLayout.getContext())) {
                            // Saving the height also puts the id in removedItem, which turns this
                            // row into the placeholder on the next refresh, sized like the card.
                            removedItem.put(org.getId(), itemView.getHeight());
                            onRestrauntClickListener.onRemoveRestrauntClick(org);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Looks the Org up by id because rows can shift during the 2
                                    // seconds, as pages load or other rows go; the local position
                                    // hides the captured one.
                                    int position = findPosition(org.getId());
                                    if (position != -1) {
                                        items.remove(position);
                                    }
                                    // Both map entries go with the Org, so a later Org with the
                                    // same id is not shown as removed.
                                    handlerItem.remove(org.getId());
                                    removedItem.remove(org.getId());
                                    notifyDataSetChanged();
                                }
                            }, 2000);
                            // Stored so the placeholder's cancel button can find this Handler and
                            // stop its callback.
                            handlerItem.put(org.getId(), handler);
                        } else {
                            Utils.showToast(swipeLayout.getContext(), swipeLayout.getContext().getResources()
                                    .getString(R.string.errorViewInternetErrorDescription));
                            swipeLayout.close();
                        }
                    }
                    // Refreshes on every open, matched or not, so view types are recomputed.
                    notifyDataSetChanged();
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }
            });

            // Same badge logic as RestrauntViewHolder except there is no "recommend" case, so that
            // label hides the badge here.
            if (org.isWork()) {
                textViewRestrauntPreorder.setVisibility(View.GONE);
                textViewRestrauntTimeToOpening.setVisibility(View.GONE);
                String label = org.getLabel();
                switch (label) {
                    case "bonus":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_score);
                        break;

                    case "promo":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_promo);
                        break;

                    case "best":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_best);
                        break;

                    case "new":
                        imageViewRestrauntBadge.setVisibility(View.VISIBLE);
                        imageViewRestrauntBadge.setImageResource(R.drawable.badge_new);
                        break;

                    default:
                        imageViewRestrauntBadge.setVisibility(View.GONE);
                        break;
                }
            } else {
                imageViewRestrauntBadge.setVisibility(View.GONE);
                textViewRestrauntPreorder.setVisibility(View.VISIBLE);
                textViewRestrauntTimeToOpening.setVisibility(View.VISIBLE);
                // Same hours and minutes formatting as RestrauntViewHolder, days dropped by % 24.
                long millis = org.getTimeToDeliveryStartMs();
                final String buffer;
                if (millis / (60 * 60 * 1000) % 24 == 0) {
                    buffer = String.format("%s%d %s",
                            itemView.getResources().getString(R.string.restrauntToOpening),
                            (int) ((millis / (60 * 1000) % 60)),
                            itemView.getResources().getString(R.string.minDot));
                } else {
                    buffer = String.format("%s%d %s  %d %s",
                            itemView.getResources().getString(R.string.restrauntToOpening),
                            (int) ((millis / (60 * 60 * 1000) % 24)),
                            itemView.getResources().getString(R.string.hourDot),
                            (int) ((millis / (60 * 1000) % 60)),
                            itemView.getResources().getString(R.string.minDot));
                }
                textViewRestrauntTimeToOpening.setText(buffer);
            }

            // Taps are taken on top_level_view rather than the whole row.
            topLevelView.setOnClickListener((v) -> onRestrauntClickListener.onRestrauntClick(org));
        }
    }

    /**
     * Placeholder for a swiped-away recently card until its delayed removal runs or is cancelled.
     */
    private class RecentlyRemovedRestrauntViewHolder extends RecyclerView.ViewHolder {
        View bottomWrapper;
        AppCompatButton buttonCancel;

        RecentlyRemovedRestrauntViewHolder(View itemView) {
            super(itemView);
            bottomWrapper = itemView.findViewById(R.id.bottom_wrapper);
            buttonCancel = itemView.findViewById(R.id.button_cancel);
        }

        /**
         * getItemViewType returns this type only when the id is in removedItem, so get is non-null
         * here; requestLayout applies the new height.
         */
        public void bind(final Org org) {
            bottomWrapper.getLayoutParams().height = removedItem.get(org.getId());
            bottomWrapper.requestLayout();
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Online: stops the pending removal, drops the removedItem entry so the row
                    // becomes a recently card again, and tells the host. Offline: only a toast,
                    // and the removal still runs after its delay.
                    if (Utils.isOnline(buttonCancel.getContext())) {
                        Handler handler = handlerItem.get(org.getId());
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        removedItem.remove(org.getId());
                        onRestrauntClickListener.onRestoreRestrauntClick(org);
                        notifyDataSetChanged();
                    } else {
                        Utils.showToast(buttonCancel.getContext(), buttonCancel.getContext().getResources()
                                .getString(R.string.errorViewInternetErrorDescription));
                    }

                }
            });
        }
    }
}
