/*
 * Shows a paged list of street names for one city in a RecyclerView and reports the tapped street
 * to the listener given at construction. setData replaces the rows and sets the city shared by all
 * rows. addData appends a further page. Both store the server's total count, which isNeedMoreItems
 * compares with the loaded size to tell an endless-scroll caller whether to request another page.
 */
package ru.cynetro.android.zakazaka.ui.geolocation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.StreetName;

public class StreetNameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * Rows in adapter order. Positions passed to onBindViewHolder index straight into this list.
     */
    private List<StreetName> items = new ArrayList<>();
    /**
     * Total available on the server; -1 until the first setData or addData call, so
     * isNeedMoreItems returns false before any data arrives.
     */
    private int totalItems = -1;
    private OnZakaStreetNameClickListener onZakaStreetNameClickListener;
    /**
     * City text appended to every row's second line. Only setData changes it, so pages added by
     * addData keep the city from the last setData.
     */
    private String city;

    public StreetNameListAdapter(OnZakaStreetNameClickListener onZakaStreetNameClickListener) {
        this.onZakaStreetNameClickListener = onZakaStreetNameClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_street, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe cast because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder p = (ViewHolder) holder;
        p.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addData(List<? extends StreetName> streetNameList, int totalCount) {
        int size = streetNameList.size();
        items.addAll(streetNameList);
        // Overwrites the total with the latest page's count rather than accumulating it.
        totalItems = totalCount;
        notifyItemRangeInserted(items.size() - size, size);
    }

    public void setData(List<? extends StreetName> streetNameList, int totalCount, String city) {
        this.city = city;
        // Clears before adding so a new search or city never mixes with earlier rows, then
        // refreshes the whole list.
        items.clear();
        items.addAll(streetNameList);
        totalItems = totalCount;
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // Example: 20 rows loaded with a total of 45 gives true; once 45 are loaded it gives
        // false.
        return items.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    public interface OnZakaStreetNameClickListener {
        void onZakaStreetNameClick(StreetName streetName);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageViewStreetPin;
        private AppCompatTextView textViewStreetName;
        private AppCompatTextView textViewCountryAndCitytName;


        public ViewHolder(View itemView) {
            super(itemView);
            imageViewStreetPin = itemView.findViewById(R.id.imageViewStreetPin);
            textViewStreetName = itemView.findViewById(R.id.textViewStreetName);
            textViewCountryAndCitytName = itemView.findViewById(R.id.textViewСountryAndCityName);
        }

        public void bind(StreetName streetName) {
            // Resets the pin icon on every bind because recycled rows may still hold another row's
            // drawable.
            imageViewStreetPin.setImageDrawable(ContextCompat.getDrawable(imageViewStreetPin.getContext(), R.drawable.ic_street_pin_empty));
            textViewStreetName.setText(streetName.getName());
            // Joins the country string and the city with no separator between them, so any spacing
            // must come from the string resource.
            textViewCountryAndCitytName.setText(
                    String.format(
                            "%s%s",
                            textViewCountryAndCitytName.getContext().getResources().getString(R.string.itemStreetCountry),
                            city
                    ));
            // Replaces the listener on each bind so a recycled row reports the street it currently
            // shows, not an earlier one.
            itemView.setOnClickListener(view -> onZakaStreetNameClickListener.onZakaStreetNameClick(streetName));
        }
    }
}
