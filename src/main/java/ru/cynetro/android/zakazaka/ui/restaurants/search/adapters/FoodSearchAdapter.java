/*
 * Feeds a RecyclerView with a paged list of food items from a search, with an optional header row
 * before them. Whether that header exists depends on org: with no org (the one-argument
 * constructor) position 0 is a header holding a search title and every item shifts down by HEADER;
 * with an org, every position is an item. Pages arrive through setData (replace) or addData
 * (append), each with the server total, which isNeedMoreItems compares with the loaded count for
 * the EndlessAdapter contract. Row taps reach OnFoodClickListener with the bound item, and images
 * load through the shared ImageLoader using placeholder options built in the constructors.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.OrgDetail;
import ru.cynetro.android.zakazaka.ui.model.Schedule;

public class FoodSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {
    //индексы обозначения типов
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Public, so code outside the class can turn an adapter position into a list index the same
     * way getItem does: with org null, position 3 is itemsFood index 2.
     */
    public static final int HEADER = 1;

    //дефолтные списки
    private ArrayList<ZakaItem> itemsFood = new ArrayList<>();//общий

    //общее количество элементов
    private int totalItemsFood = -1;

    //загрузчик изображений
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // настройка под загрузчик
    private DisplayImageOptions displayImageOptions;
    private OnFoodClickListener onFoodClickListener;
    private OnInfoClickListener onInfoClickListener;
    /**
     * Selects the mode for the whole adapter: null means a header row at position 0 and offset
     * indices, non-null means every row is an item.
     */
    private OrgDetail org = null;

    /**
     * Builds the same image options as the other constructor; default_item covers loading, empty
     * URI and failure, and resetViewBeforeLoading clears a recycled row's old picture before the
     * new one loads.
     */
    public FoodSearchAdapter(OnFoodClickListener onFoodClickListener, OnInfoClickListener onInfoClickListener, OrgDetail org) {
        this.org = org;
        //опции для загрузчика
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_item)
                .showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        this.onInfoClickListener = onInfoClickListener;
        this.onFoodClickListener = onFoodClickListener;
    }

    /**
     * Leaves org and onInfoClickListener null, so this adapter runs in header mode and never calls
     * the info listener.
     */
    public FoodSearchAdapter(OnFoodClickListener onFoodClickListener) {
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_item)
                .showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        this.onFoodClickListener = onFoodClickListener;
    }

    //при создании возвращает ViewHolder с инфдаленной вью
    //viewGroup – родитель, viewType – тип разметки задается в getItemViewType(int position)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header layout depends on org, while the item layout is the same in both modes.
        if (viewType == TYPE_HEADER) {
            if (org == null) {
                return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_search_group, viewGroup, false));
            }
            return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_restraunt, viewGroup, false));
        }

        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_food_search, viewGroup, false));
    }

    //привязывает данные и описывает логику элементов на экране
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Uses getItemViewType for the same position so the cast matches the holder type that
        // onCreateViewHolder built for that view type.
        if (getItemViewType(i) == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind();
        } else {
            ItemViewHolder ItemViewHolder = (ItemViewHolder) viewHolder;
            ItemViewHolder.bind(getItem(i));
        }
    }

    //получение позиции с учетом заголовка
    private Item getItem(int i) {
        // In header mode the list index is one less than the position: position 1 maps to
        // itemsFood index 0, and position 0 never reaches here because it is the header.
        if (org == null) {
            return itemsFood.get(i - HEADER);
        }
        return itemsFood.get(i);
    }

    @Override
    public int getItemViewType(int position) {
        // Only header mode has a header; with an org, position 0 is already the first item.
        if (org == null) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    //возвращает то количество которое на экране отобразить
    @Override
    public int getItemCount() {
        // An empty list gives zero rows, header included, so the search title shows only once
        // there are results; with 5 items and org null the count is 6.
        if (itemsFood.size() == 0) return itemsFood.size();
        if (org == null) {
            return itemsFood.size() + HEADER;
        }
        return itemsFood.size();
    }

    /**
     * Appends the next page to what is already loaded and replaces the stored total with the new
     * one; the whole list is then rebound.
     */
    public void addData(List<ZakaItem> itemsFoodNext, int totalItemsFood) {
        itemsFood.addAll(itemsFoodNext);
        this.totalItemsFood = totalItemsFood;
        notifyDataSetChanged();
    }

    /**
     * Drops every loaded item before adding the new page, for starting a fresh search.
     */
    public void setData(List<ZakaItem> itemsFoodNext, int totalItemsFood) {
        itemsFood.clear();
        itemsFood.addAll(itemsFoodNext);
        this.totalItemsFood = totalItemsFood;
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // totalItemsFood starts at -1, so before any data arrives this is false; with 20 loaded
        // out of a total of 45 it is true.
        return itemsFood.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItemsFood;
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows,
     * but no notify call is made for them.
     */
    public ArrayList<ZakaItem> getItemsFood() {
        return itemsFood;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageViewItemFoodSearch;
        private AppCompatTextView textViewItemFoodName;
        private AppCompatTextView textViewItemFoodDescription;
        private AppCompatTextView textViewItemFoodPrice;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageViewItemFoodSearch = itemView.findViewById(R.id.imageViewItemFoodSearch);
            textViewItemFoodName = itemView.findViewById(R.id.textViewItemFoodName);
            textViewItemFoodDescription = itemView.findViewById(R.id.textViewItemFoodDescription);
            textViewItemFoodPrice = itemView.findViewById(R.id.textViewItemFoodPrice);
        }

        public void bind(Item item) {
            // Because the options reset the view before loading, a recycled row shows the
            // placeholder rather than the previous item's picture while this one loads.
            imageLoader.displayImage(item.getImage(), imageViewItemFoodSearch, displayImageOptions);
            textViewItemFoodName.setText(item.getName());
            textViewItemFoodDescription.setText(item.getDescription());

            String rubble = textViewItemFoodPrice.getResources().getString(R.string.rubble);
            // Formats the cost with %d followed by a space and the currency string from resources.
            textViewItemFoodPrice.setText(String.format("%d %s", item.getCost(), rubble));

            // The lambda captures the item bound here, so a tap reports the item currently shown
            // even after the holder is recycled and rebound.
            itemView.setOnClickListener(view -> onFoodClickListener.onFoodClick(item));
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewGroupSearch;
        private AppCompatImageView imageViewRestMenuBackground;
        private AppCompatImageView imageViewRestMenuLogo;
        private AppCompatTextView textViewRestMenuWorkTime;
        private LinearLayoutCompat linearLayoutRestMenuRating;
        private RatingBar ratingBarRestMenu;
        private AppCompatTextView textViewRestMenuRatingCount;
        private AppCompatTextView textViewRestMenuPayCard;
        private AppCompatTextView textViewRestMenuMinSum;
        private AppCompatTextView textViewRestMenuCostDelivery;
        private AppCompatTextView textViewRestMenuTimeDelivery;
        private LinearLayoutCompat linearLayoutRestMenuMoreInfo;
        private AppCompatTextView textViewRestMenuMoreInfo;

        /**
         * These shadow the adapter's loader and options; these options set no placeholder images,
         * so the logo view is cleared and stays empty until the image arrives.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        // настройка под загрузчик
        private DisplayImageOptions displayImageOptions;

        HeaderViewHolder(View itemView) {
            super(itemView);
            textViewGroupSearch = itemView.findViewById(R.id.textViewGroupSearch);
            //опции для загрузчика
            displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .build();

            imageViewRestMenuBackground = itemView.findViewById(R.id.imageViewRestMenuBackground);
            textViewRestMenuWorkTime = itemView.findViewById(R.id.textViewRestMenuWorkTime);
            imageViewRestMenuLogo = itemView.findViewById(R.id.imageViewRestMenuLogo);
            linearLayoutRestMenuRating = itemView.findViewById(R.id.linearLayoutRestMenuRating);
            ratingBarRestMenu = itemView.findViewById(R.id.ratingBarRestMenu);
            textViewRestMenuRatingCount = itemView.findViewById(R.id.textViewRestMenuRatingCount);
            textViewRestMenuPayCard = itemView.findViewById(R.id.textViewRestMenuPayCard);
            textViewRestMenuMinSum = itemView.findViewById(R.id.textViewRestMenuMinSum);
            textViewRestMenuCostDelivery = itemView.findViewById(R.id.textViewRestMenuCostDelivery);
            textViewRestMenuTimeDelivery = itemView.findViewById(R.id.textViewRestMenuTimeDelivery);
            linearLayoutRestMenuMoreInfo = itemView.findViewById(R.id.linearLayoutRestMenuMoreInfo);
            textViewRestMenuMoreInfo = itemView.findViewById(R.id.textViewRestMenuMoreInfo);
        }

        public void bind() {
            // Header mode shows only the search title; the else branch fills the restaurant card
            // from org.
            if (org == null) {
                textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongFood));
            } else {

                //фон выбирается по основной кухне, если она одна
                int cuisine = 0;
                int count = 0;
                // Counts the cuisines marked main and keeps the id of the last one found; that id
                // is used only if there is exactly one.
                for (int i = 0; i <= org.getCuisineList().size() - 1; i++) {

                    if (org.getCuisineList().get(i).isMain()) {
                        cuisine = (int) org.getCuisineList().get(i).getId();
                        count += 1;
                    }
                }

                // With zero or two or more main cuisines the generic background is used; one main
                // cuisine selects a background by its id.
                if (count == 1) {

                    // Each listed id maps to its own drawable, and any other id falls back to the
                    // generic background.
                    switch (cuisine) {

                        case 666: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_bbq_cuisine);
                            break;
                        }

                        case 665: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_pizza_cuisine);
                            break;
                        }

                        case 668: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_pie_cuisine);
                            break;
                        }

                        case 669: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_sushi_cuisine);
                            break;
                        }

                        case 667: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_burger_cuisine);
                            break;
                        }

                        default: {
                            imageViewRestMenuBackground.setImageResource(R.drawable.main_all_cuisine);
                            break;
                        }
                    }

                } else {
                    imageViewRestMenuBackground.setImageResource(R.drawable.main_all_cuisine);
                }

                // Today's hours come from matching the weekday number (Monday 1 to Sunday 7)
                // against each schedule entry's day.
                textViewRestMenuWorkTime.setText(getTodaySchedule(org.getSchedule(), getDayNumber()));
                imageLoader.displayImage(org.getImage(), imageViewRestMenuLogo, displayImageOptions);

                // A rating count of zero hides the whole rating row instead of showing an empty
                // bar.
                if (org.getRatingCount() != 0) {
                    ratingBarRestMenu.setRating(org.getRating());
                    textViewRestMenuRatingCount.setText(String.format("(%d)", org.getRatingCount()));
                } else {
                    linearLayoutRestMenuRating.setVisibility(View.GONE);
                }

                // The more-info row forwards taps to onInfoClickListener, which only the
                // three-argument constructor sets.
                linearLayoutRestMenuMoreInfo.setOnClickListener(view -> {
                    onInfoClickListener.onInfoClick();
                });

                textViewRestMenuPayCard.setText(getPayOption(org));
                // The leading space is part of the string, so "%d%s" with a minimum sum of 150
                // gives 150, a space, then the currency word.
                String rubble = " " + itemView.getContext().getString(R.string.rubble);
                textViewRestMenuMinSum.setText(String.format("%d%s", org.getMinOrderSum(), rubble));
                textViewRestMenuCostDelivery.setText(String.format("%d%s", org.getDeliveryPrice(), rubble));
                // Passes the minutes, hour and tomorrow strings from resources so OrgDetail can
                // build the delivery time text.
                textViewRestMenuTimeDelivery.setText(org.getDeliveryTime(itemView.getResources().
                                getString(R.string.minutes),
                        itemView.getResources().getString(R.string.hourDot),
                        itemView.getResources().getString(R.string.tomorrow)));

                // Empty info hides the whole more-info row, including its click target.
                if (!org.getInfo().equals("")) {
                    textViewRestMenuMoreInfo.setText(org.getInfo());
                } else {
                    linearLayoutRestMenuMoreInfo.setVisibility(View.GONE);
                }

            }

        }

        /**
         * Formats today's day name with Locale.US so the English names below match whatever the
         * device language is; -1 is returned if none matches, and getTodaySchedule then finds no
         * entry and shows the day-off text.
         */
        private int getDayNumber() {
            SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
            Calendar calendar = Calendar.getInstance();
            String today = dayWeekFormat.format(calendar.getTime());

            switch (today) {
                case "Monday":
                    return 1;
                case "Tuesday":
                    return 2;
                case "Wednesday":
                    return 3;
                case "Thursday":
                    return 4;
                case "Friday":
                    return 5;
                case "Saturday":
                    return 6;
                case "Sunday":
                    return 7;
            }

            return -1;
        }

        private String getPayOption(OrgDetail orgDetail) {
            // Online payment wins whenever isPayOnline is true, whatever isPayCard says; card only
            // applies when online is false, and cash when both are false.
            if ((orgDetail.isPayCard() && orgDetail.isPayOnline()) || orgDetail.isPayOnline()) {
                return itemView.getResources().getString(R.string.restrauntMenuAdapterPayOnline);
            } else if (orgDetail.isPayCard()) {
                return itemView.getResources().getString(R.string.restrauntMenuAdapterPayCard);
            } else {
                return itemView.getResources().getString(R.string.restrauntMenuAdapterPayCash);
            }
        }

        /**
         * Returns the first entry whose day equals dayNumber as begin and end time joined by a
         * dash, e.g. day 3 matching an entry 10:00 to 22:00 gives "10:00 - 22:00"; no match,
         * including an empty list, gives the day-off string.
         */
        private String getTodaySchedule(List<? extends Schedule> schedule, int dayNumber) {
            for (int j = 0; j < schedule.size(); j++) {
                if (schedule.get(j).getDay() == dayNumber) {
                    return schedule.get(j).getBeginTime() + " - " + schedule.get(j).getEndTime();
                }
            }

            return itemView.getResources().getString(R.string.restrauntMenuAdapterDayOff);
        }
    }

    /**
     * Receives the item of the tapped row.
     */
    public interface OnFoodClickListener {
        void onFoodClick(Item item);
    }

    /**
     * Called when the more-info row of the restaurant header is tapped.
     */
    public interface OnInfoClickListener {
        void onInfoClick();
    }
}
