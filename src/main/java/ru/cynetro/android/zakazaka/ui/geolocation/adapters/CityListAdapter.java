/*
 * Shows city names in a RecyclerView, one row per City, and passes a tapped city to the
 * OnCityClickListener given at construction. setData replaces the rows and addData appends them.
 * Both store a total that isNeedMoreItems compares with the row count, which tells an endless list
 * whether more pages exist.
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
import ru.cynetro.android.zakazaka.ui.model.City;

public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    private List<City> items = new ArrayList<>();
    /**
     * -1 until data is set; while it is -1, isNeedMoreItems is false, since no size is below -1.
     */
    private int totalItems = -1;
    private OnCityClickListener onCityClickListener;


    public CityListAdapter(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_city, parent, false);
        return new CityListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CityListAdapter.ViewHolder viewHolder = (CityListAdapter.ViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new batch is reported as inserted after the rows already held. For example, adding 3
     * rows to 10 reports 3 inserts from position 10.
     */
    public void addData(List<? extends City> data, int totalItems) {
        // size is read before appending so the inserted range starts at the old row count.
        int size = data.size();
        items.addAll(data);
        this.totalItems = totalItems;
        notifyItemRangeInserted(items.size() - size, size);
    }

    /**
     * Clears and refills the list, then refreshes every row; the total passed in is kept as given.
     */
    public void setData(List<? extends City> data, int totalItems) {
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

        private AppCompatTextView textViewCityName;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewCityName = itemView.findViewById(R.id.textViewCityName);
        }

        /**
         * The click listener is set again on each bind so a recycled row reports the city it now
         * shows.
         */
        public void bind(City data) {
            textViewCityName.setText(data.getName());
            itemView.setOnClickListener(v -> onCityClickListener.onCityClick(data));
        }
    }

    public interface OnCityClickListener {
        void onCityClick(City city);
    }
}
