/*
 * Shows a header row followed by at most five saved addresses. Taps on an address row and on its
 * delete icon are reported to the listener given at construction. Position 0 is always the header,
 * so address i sits at position i+1 and binding subtracts HEADER. With no addresses the list is
 * empty, header included. addData, setData and removeItemById all refresh the whole list, and
 * isNeedMoreItems always returns false, so the adapter never asks for more pages.
 */
package ru.cynetro.android.zakazaka.ui.geolocation.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.ProfileAddress;

public class StartScreenAddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements EndlessAdapter {

    private List<ProfileAddress> items = new ArrayList<>();
    private int totalItems = -1;
    private OnStartScreenAddressClickListener onStartScreenAddressClickListener;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Taken from the parent in onCreateViewHolder and used by ItemViewHolder.bind for string
     * lookups, so it is set before any row is bound.
     */
    private Context context;
    /**
     * Number of header rows placed before the addresses; used both in getItemCount and to shift
     * positions when binding.
     */
    private static final int HEADER=1;


    public StartScreenAddressListAdapter(OnStartScreenAddressClickListener onProfileAddressClickListener) {
        this.onStartScreenAddressClickListener = onProfileAddressClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_HEADER) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.header_start_screen, parent, false);
            return  new HeaderViewHolder(view);
        }else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_address_start_screen, parent, false);
            return  new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position p shows items[p - HEADER], so position 1 shows the first address.
        if (position == 0) {
            ((HeaderViewHolder)holder).bind();
        }
        else {
            ((ItemViewHolder)holder).bind(items.get(position-HEADER));
        }
    }

    /**
     * 0 when there are no addresses; otherwise the address count capped at 5, plus one for the
     * header. For example, 3 addresses give 4 rows, and 8 addresses give 6 rows showing only the
     * first five.
     */
    @Override
    public int getItemCount() {
        if (items.size() == 0) {
            return items.size();
        }else {
            if (items.size() < 5){
                return items.size()+ HEADER;
            }
            else {
                return 5+ HEADER;
            }
        }
    }

    /**
     * This refreshes the whole list, since the header row and the cap shift positions, while the
     * row count stays capped at 5 addresses.
     */
    public void addData(List<? extends ProfileAddress> data, int totalItems) {
        items.addAll(data);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    public void setData(List<? extends ProfileAddress> data, int totalItems) {
        items.clear();
        items.addAll(data);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to address by its equals method, then refreshes everything;
     * if nothing is equal, the list is unchanged but still redrawn.
     */
    public void removeItemById(ProfileAddress address) {
        items.remove(address);
        notifyDataSetChanged();
    }

    /**
     * Always false, whatever totalItems holds, so endless loading never asks this adapter for
     * more.
     */
    @Override
    public boolean isNeedMoreItems() {
        return false;
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }else {
            return TYPE_ITEM;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView textViewItemStartAddress;
        private AppCompatImageView imageViewDelAddress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textViewItemStartAddress = (AppCompatTextView) itemView.findViewById(R.id.textViewItemStartAddress);
            imageViewDelAddress = (AppCompatImageView) itemView.findViewById(R.id.imageViewDelAddress);
        }

        /**
         * Builds the same street line as the profile list, but TextUtils.isEmpty skips parts that
         * are null as well as empty.
         */
        public void bind(ProfileAddress data) {
            String streetName = data.getStreet() + context.getString(R.string.itemStreetCountryHouse) + data.getHouse();
            if (!TextUtils.isEmpty(data.getBuilding())){
                streetName = streetName + context.getString(R.string.itemStreetCountryHousing) + data.getBuilding();
            }
            if (!TextUtils.isEmpty(data.getStructure())){
                streetName = streetName + context.getString(R.string.itemStreetCountryStructure) + data.getStructure();
            }
            if (!TextUtils.isEmpty(data.getFlat())){
                streetName = streetName + context.getString(R.string.itemStreetCountryHouseroom) + data.getFlat();
            }
            // The text is set only when the layout has that view.
            if (textViewItemStartAddress != null) {
                textViewItemStartAddress.setText(streetName);
            }
            // The delete icon and the rest of the row report different events. Both listeners are
            // set again on each bind so a recycled row reports its current address.
            imageViewDelAddress.setOnClickListener(v -> onStartScreenAddressClickListener.onDelAddressClick(data));
            itemView.setOnClickListener(v -> onStartScreenAddressClickListener.onStartScreenAddressClick(data));
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Left empty: the header shows only what its layout holds and needs no data.
         */
        public void bind(){

        }
    }

    public interface OnStartScreenAddressClickListener {
        void onStartScreenAddressClick(ProfileAddress address);
        void onDelAddressClick(ProfileAddress address);
    }
}
