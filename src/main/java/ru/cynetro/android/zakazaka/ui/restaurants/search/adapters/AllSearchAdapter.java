/*
 * Shows combined search results in one list: a restaurant header, the restaurants, a food header,
 * then the food items. Position arithmetic in getItemViewType, getOrg and getItem maps each row
 * either to a header or to an index in itemsOrg or itemsFood. getItemCount adds the two header
 * rows unless both lists are empty. setOrgData and setFoodData each replace one list and refresh
 * every row, because a change in the restaurant count shifts every food position. A click on a row
 * goes to the listener given at construction.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.Org;

public class AllSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER_REST = 0;
    private static final int TYPE_ITEM_REST   = 1;
    private static final int TYPE_HEADER_FOOD = 2;
    private static final int TYPE_ITEM_FOOD   = 3;
    /**
     * Number of rows each header takes; getOrg and getItem subtract them to turn an adapter
     * position into a list index.
     */
    private static final int HEADER_REST = 1;
    private static final int HEADER_FOOD = 1;

    private ArrayList<ZakaItem> itemsFood = new ArrayList<>();
    /**
     * -1 until the first setFoodData call; after that it holds the total passed in, which can
     * differ from the list size.
     */
    private int totalItemsFood = -1;
    private List<Org> itemsOrg = new ArrayList<>();
    private int totalItemsOrg = -1;

	/**
	 * The placeholder shows while an image loads, for an empty URI and on failure;
	 * resetViewBeforeLoading clears a recycled view, so the previous row's picture is not shown
	 * during the load.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptionsItem = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.default_item)
	        .showImageForEmptyUri(R.drawable.default_item)
	        .showImageOnFail(R.drawable.default_item)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .resetViewBeforeLoading(true)
	        .build();
    private DisplayImageOptions displayImageOptionsOrg = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_org)
            .showImageForEmptyUri(R.drawable.default_org)
            .showImageOnFail(R.drawable.default_org)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();

	// The listeners that open the clicked food or restaurant
    private OnFoodClickListener onFoodClickListener;
	private OnOrgClickListener onOrgClickListener;

	/**
	 * Both listeners must be non-null, because the row click handlers call them without a check.
	 */
	public AllSearchAdapter(OnFoodClickListener onFoodClickListener, OnOrgClickListener onOrgClickListener) {
		this.onFoodClickListener = onFoodClickListener;
		this.onOrgClickListener = onOrgClickListener;
	}

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both header types share the header_search_group layout, and any view type not tested
        // here becomes a restaurant row.
        if (viewType == TYPE_HEADER_FOOD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_search_group, parent, false);
            return new HeaderFoodViewHolder(view);
        } else if (viewType == TYPE_ITEM_FOOD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_search, parent, false);
            return new ItemFoodViewHolder(view);
        } else if (viewType == TYPE_HEADER_REST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_search_group, parent, false);
            return new HeaderRestViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_search, parent, false);
            return new ItemRestViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers receive their group's size, which picks the title text; item rows receive the
        // element found by the position arithmetic below.
        if (getItemViewType(position) == TYPE_HEADER_REST) {
            ((HeaderRestViewHolder)holder).bind(itemsOrg.size());
        } else if (getItemViewType(position) == TYPE_ITEM_REST) {
            ((ItemRestViewHolder)holder).bind(getOrg(position));
        } else if (getItemViewType(position) == TYPE_HEADER_FOOD) {
            ((HeaderFoodViewHolder)holder).bind(itemsFood.size());
        } else {
            ((ItemFoodViewHolder)holder).bind(getItem(position));
        }
    }

    /**
     * Valid only for positions 1 to itemsOrg.size(); position 1 maps to index 0.
     */
    private Org getOrg(int position) {
        return itemsOrg.get(position - HEADER_REST);
    }

    /**
     * Example with 2 restaurants: position 4 is the first food row, and 4 - 1 - 2 - 1 = 0.
     */
    private Item getItem(int position) {
        return itemsFood.get(position - HEADER_REST - itemsOrg.size() - HEADER_FOOD);
        //Чтобы получить итем, вычитаем из позиции 1(один заголовок ресторанов) и (массив ресторанов) и снова один
        // (однин заголовок еды), получаем итем.
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 restaurants and 3 foods: 0 is the restaurant header, 1-2 are restaurants, 3 is
        // the food header and 4-6 are food.
        if (position == 0) {
            return TYPE_HEADER_REST;
        } else if (position <= itemsOrg.size()) {
            return TYPE_ITEM_REST;
        } else if (position == itemsOrg.size() + 1) {
            return TYPE_HEADER_FOOD;
        } else {
            return TYPE_ITEM_FOOD;
        }
    }

    @Override
    public int getItemCount() {
        int result;
        // With both lists empty the count is 0, so no header shows. If only one list is empty,
        // both headers still show and that group's header uses its no-items text. For example, 2
        // restaurants and 3 foods give 1 + 1 + 2 + 3 = 7.
        if ((itemsOrg.size() == 0) && (itemsFood.size() == 0)) {
            result = itemsOrg.size() + itemsFood.size();
        } else {
            result = HEADER_REST + HEADER_FOOD + itemsOrg.size() + itemsFood.size();
        }
        return result;
    }

    @Override
    public boolean isNeedMoreItems() {
        // Always false, so this adapter never asks for another page.
        return false;
    }

    @Override
    public int getTotalItems() {
        // Sum of the two stored totals; each is -1 until its setter has been called.
        return totalItemsFood + totalItemsOrg;
    }

    /**
     * ViewHolders
     */

    private class HeaderRestViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewGroupSearch;

        HeaderRestViewHolder(View view) {
            super(view);
            textViewGroupSearch = view.findViewById(R.id.textViewGroupSearch);
        }

        public void bind(int amount) {
            // Zero results select the no-items string; any other count selects the plain group
            // title.
            if (amount == 0) {
                textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongRestrauntNoItems));
            } else {
                textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongRestraunt));
            }
        }
    }

    private class HeaderFoodViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textViewGroupSearch;

        HeaderFoodViewHolder(View view) {
            super(view);
            textViewGroupSearch = view.findViewById(R.id.textViewGroupSearch);
        }

        public void bind(int amount) {
            if (amount == 0) {
                textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongFoodNoItems));
            } else {
                textViewGroupSearch.setText(textViewGroupSearch.getResources().getString(R.string.searchFoodAmongFood));
            }
        }
    }

    private class ItemRestViewHolder extends RecyclerView.ViewHolder {
		private AppCompatImageView imageViewItemOrgSearch;
		private AppCompatTextView textViewItemOrgName;
		private AppCompatTextView textViewItemOrgCuisines;
		private AppCompatTextView textViewItemOrgCostDelivery;

        ItemRestViewHolder(View view) {
            super(view);
	        imageViewItemOrgSearch = view.findViewById(R.id.imageViewItemOrgSearch);
	        textViewItemOrgName = view.findViewById(R.id.textViewItemOrgName);
	        textViewItemOrgCuisines = view.findViewById(R.id.textViewItemOrgCuisines);
	        textViewItemOrgCostDelivery = view.findViewById(R.id.textViewItemOrgCostDelivery);
        }

        public void bind(final Org org) {
	        imageLoader.displayImage(org.getImage(), imageViewItemOrgSearch, displayImageOptionsOrg);

            textViewItemOrgName.setText(org.getName());
            textViewItemOrgCuisines.setText(org.getCuisines());
            // The label is followed directly by the price, then a space and the currency string;
            // %d needs getDeliveryPrice to return an integer type, or String.format throws.
            textViewItemOrgCostDelivery.setText(
                    String.format(
                            "%s%d %s",
                            textViewItemOrgCostDelivery.getResources().getString(R.string.searchFoodDelivery),
                            org.getDeliveryPrice(),
                            textViewItemOrgCostDelivery.getResources().getString(R.string.rubble)
                    )
            );

            // The listener is set again on every bind, so a recycled holder reports the org it
            // shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOrgClickListener.onOrgClick(org);
                }
            });
        }
    }

    private class ItemFoodViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageViewItemFoodSearch;
        private AppCompatTextView textViewItemFoodName;
        private AppCompatTextView textViewItemFoodDescription;
        private AppCompatTextView textViewItemFoodPrice;

        ItemFoodViewHolder(View view) {
            super(view);
            imageViewItemFoodSearch = view.findViewById(R.id.imageViewItemFoodSearch);
            textViewItemFoodName = view.findViewById(R.id.textViewItemFoodName);
            textViewItemFoodDescription = view.findViewById(R.id.textViewItemFoodDescription);
            textViewItemFoodPrice = view.findViewById(R.id.textViewItemFoodPrice);
        }

        public void bind(final Item item) {
            imageLoader.displayImage(item.getImage(), imageViewItemFoodSearch, displayImageOptionsItem);

            textViewItemFoodName.setText(item.getName());
            textViewItemFoodDescription.setText(item.getDescription());
            // Price then currency string, separated by a space; %d needs getCost to return an
            // integer type.
            textViewItemFoodPrice.setText(
                    String.format(
                            "%d %s",
                            item.getCost(),
                            textViewItemFoodPrice.getResources().getString(R.string.rubble)
                    )
            );

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFoodClickListener.onFoodClick(item);
                }
            });
        }
    }

    /**
     * Replace the current data
     */
    public void setFoodData(ArrayList<ZakaItem> arrayList, int total) {
        // The adapter keeps its own list: the elements are copied in, so later changes to the
        // caller's list do not reach it.
        itemsFood.clear();
        itemsFood.addAll(arrayList);
        totalItemsFood = total;
        // Refreshes every row, because a changed size moves the headers and the following
        // positions.
        notifyDataSetChanged();
    }

    public void setOrgData(List<? extends Org> arrayList, int total) {
        itemsOrg.clear();
        itemsOrg.addAll(arrayList);
        totalItemsOrg = total;
        notifyDataSetChanged();
    }

    /**
     * Getters
     */
    public ArrayList<ZakaItem> getItemsFood() {
        // Returns the adapter's own list, so changes made through it are not followed by a notify
        // call.
        return itemsFood;
    }

    /**
     * Interfaces
     */
    public interface OnFoodClickListener {
        void onFoodClick(Item item);
    }

    public interface OnOrgClickListener {
	    void onOrgClick(Org org);
    }

}
