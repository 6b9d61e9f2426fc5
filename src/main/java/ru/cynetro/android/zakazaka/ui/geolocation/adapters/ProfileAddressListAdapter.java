/*
 * Lists saved profile addresses, one row per ProfileAddress, with a street line and a city line,
 * and passes a tapped address to the listener given at construction. setData replaces the rows and
 * addData appends them. Both store a total that isNeedMoreItems compares with the row count for
 * endless loading. The row text is built in ViewHolder.bind from string resources plus the address
 * fields.
 */
package ru.cynetro.android.zakazaka.ui.geolocation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.ProfileAddress;

public class ProfileAddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    private List<ProfileAddress> items = new ArrayList<>();
    /**
     * -1 until data arrives, which keeps isNeedMoreItems false.
     */
    private int totalItems = -1;
    private OnProfileAddressClickListener onProfileAddressClickListener;


    public ProfileAddressListAdapter(OnProfileAddressClickListener onProfileAddressClickListener) {
        this.onProfileAddressClickListener = onProfileAddressClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_street, parent, false);
        return new ProfileAddressListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProfileAddressListAdapter.ViewHolder viewHolder = (ProfileAddressListAdapter.ViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new batch is reported as inserted after the rows already held.
     */
    public void addData(List<? extends ProfileAddress> data, int totalItems) {
        // size is read before appending so the range starts at the old count: 4 rows plus 2 new
        // ones report inserts at positions 4 and 5.
        int size = data.size();
        items.addAll(data);
        this.totalItems = totalItems;
        notifyItemRangeInserted(items.size() - size, size);
    }

    /**
     * Clears and refills the list, then refreshes every row.
     */
    public void setData(List<? extends ProfileAddress> data, int totalItems) {
        items.clear();
        items.addAll(data);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        return items.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView textViewStreetName;
        private AppCompatTextView textViewCountryAndCitytName;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewStreetName = (AppCompatTextView) itemView.findViewById(R.id.textViewStreetName);
            textViewCountryAndCitytName = (AppCompatTextView) itemView.findViewById(R.id.textViewСountryAndCityName);
        }

        /**
         * Builds the street line as street, house label and house, then appends building,
         * structure and flat, each with its label, only when that value is not the empty string.
         * For example, with building and structure empty and a flat set, the line is street, house
         * label, house, flat label, flat. Since equals is called on these getters' results, they
         * must not be null here.
         */
        public void bind(ProfileAddress data) {
            String streetName = data.getStreet()+itemView.getContext().getResources().getString(R.string.itemStreetCountryHouse)+
                    data.getHouse();
            if (!data.getBuilding().equals("")){
                streetName = streetName + itemView.getContext().getResources().getString(R.string.itemStreetCountryHousing) +
                data.getBuilding();
            }
            if (!data.getStructure().equals("")){
                streetName = streetName + itemView.getContext().getResources().getString(R.string.itemStreetCountryStructure) +
                data.getStructure();
            }
            if (!data.getFlat().equals("")){
                streetName = streetName + itemView.getContext().getResources().getString(R.string.itemStreetCountryHouseroom) +
                        data.getFlat();
            }
            textViewStreetName.setText(streetName);
            // The second line is the country label resource followed directly by the city name.
            textViewCountryAndCitytName.setText(String.format("%s%s", textViewCountryAndCitytName.getContext().getResources().getString(R.string.itemStreetCountry),
                    data.getCity()));
            // The click listener is set again on each bind so a recycled row reports its current
            // address.
            itemView.setOnClickListener(v -> onProfileAddressClickListener.onProfileAddressClick(data));
        }
    }

    public interface OnProfileAddressClickListener {
        void onProfileAddressClick(ProfileAddress address);
    }
}
