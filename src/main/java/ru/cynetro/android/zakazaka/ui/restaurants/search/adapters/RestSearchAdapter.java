/*
 * Feeds a RecyclerView with paged restaurant search results, with one header row showing a fixed
 * title before them whenever the list is non-empty. Position 0 is the header and position n maps
 * to itemsOrg index n - HEADER; an empty list gives zero rows, so the header appears only with
 * results. setData replaces and addData appends a page, both storing the server total that
 * isNeedMoreItems compares with the loaded count. Tapping a row passes its Org to
 * OnOrgClickListener.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Org;

public class RestSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    //индексы обозначения типов
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Count of header rows ahead of the restaurants, subtracted from a position to get the list
     * index.
     */
    private static final int HEADER = 1;
    //дефолтные списки
    private List<Org> itemsOrg = new ArrayList<>();
    //общее количество элементов
    private int totalItemsOrg = -1;

    private OnOrgClickListener onOrgClickListener;

    //загрузчик изображений
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // настройка под загрузчик
    private DisplayImageOptions displayImageOptions;

    /**
     * Same loader setup as for food, but with default_org shown while loading, for an empty URI
     * and on failure.
     */
    public RestSearchAdapter(OnOrgClickListener onOrgClickListener) {
        //опции для загрузчика
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        this.onOrgClickListener = onOrgClickListener;
    }

    //при создании возвращает ViewHolder с инфдаленной вью
    //viewGroup – родитель, viewType – тип разметки задается в getItemViewType(int position)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header uses the same title layout as the food search; every other position gets the
        // restaurant row layout.
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_search_group, viewGroup, false));
        }
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_org_search, viewGroup, false));
    }

    //привязывает данные и описывает логику элементов на экране
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The view type decides the cast, so it always matches the holder made in
        // onCreateViewHolder.
        if (getItemViewType(i) == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind();
        } else {
            ItemViewHolder ItemViewHolder = (ItemViewHolder) viewHolder;
            ItemViewHolder.bind(getItem(i));
        }
    }

    /**
     * Position 1 maps to itemsOrg index 0; position 0 is the header and never reaches here.
     */
    private Org getItem(int i) {
        return itemsOrg.get(i - HEADER);
    }

    //возвращает то количество которое на экране отобразить
    @Override
    public int getItemCount() {
        // Zero restaurants give zero rows, so the header is not shown on its own; with 4
        // restaurants the count is 5.
        if (itemsOrg.size() == 0) return itemsOrg.size();
        return itemsOrg.size() + HEADER;
    }

    /**
     * Appends a page and stores the new total, then rebinds every row.
     */
    public void addData(List<? extends Org> itemsOrgNext, int totalItemsOrg) {
        itemsOrg.addAll(itemsOrgNext);
        this.totalItemsOrg = totalItemsOrg;
        notifyDataSetChanged();
    }

    /**
     * Clears earlier results before adding the page, so a new search starts from an empty list.
     */
    public void setData(List<? extends Org> itemsOrgNext, int totalItemsOrg) {
        itemsOrg.clear();
        itemsOrg.addAll(itemsOrgNext);
        this.totalItemsOrg = totalItemsOrg;
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // The total starts at -1, so this stays false until a page with a total has been set; 10
        // loaded of 30 gives true.
        return itemsOrg.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItemsOrg;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is always the header here, unlike the food adapter, which has no org mode.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewGroupSearch;

        HeaderViewHolder(View itemView) {
            super(itemView);

            textViewGroupSearch = itemView.findViewById(R.id.textViewGroupSearch);
        }

        public void bind() {
            textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongRestraunt));
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageViewItemOrgSearch;
        private AppCompatTextView textViewItemOrgName;
        private AppCompatTextView textViewItemOrgCuisines;
        private AppCompatTextView textViewItemOrgCostDelivery;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageViewItemOrgSearch = itemView.findViewById(R.id.imageViewItemOrgSearch);
            textViewItemOrgName = itemView.findViewById(R.id.textViewItemOrgName);
            textViewItemOrgCuisines = itemView.findViewById(R.id.textViewItemOrgCuisines);
            textViewItemOrgCostDelivery = itemView.findViewById(R.id.textViewItemOrgCostDelivery);
        }

        public void bind(final Org org) {
            // resetViewBeforeLoading in the options keeps a recycled row from showing the previous
            // restaurant's image while this one loads.
            imageLoader.displayImage(org.getImage(), imageViewItemOrgSearch, displayImageOptions);
            textViewItemOrgName.setText(org.getName());
            textViewItemOrgCuisines.setText(org.getCuisines());
            // Joins the delivery label, the price, a space and the currency word.
            textViewItemOrgCostDelivery.setText(textViewItemOrgCostDelivery.getResources().getString(R.string.searchFoodDelivery) + org.getDeliveryPrice() + " " + textViewItemOrgCostDelivery.getResources().getString(R.string.rubble));

            // The listener captures the final org, so a tap reports the restaurant bound on the
            // latest bind of this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOrgClickListener.onOrgClick(org);
                }
            });
        }
    }

    public interface OnOrgClickListener {
        void onOrgClick(Org org);
    }
}
