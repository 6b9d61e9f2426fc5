/*
 * Drives one RecyclerView list for the restaurant filter screen. The list holds a header row with
 * sort radios and flag checkboxes, then the popular cuisines, then an expand/collapse row, and,
 * while expanded, the remaining cuisines. Every row reads and writes the one FilterParams object
 * passed in, so whoever holds that object sees the edits. setData fills the two cuisine lists, and
 * getItemViewType and getCuisine map list positions onto them. The expand row flips isExpanded,
 * announces the inserted or removed range, then tells the listener. The holders are inner classes
 * because their click handlers change shared adapter state and call the notify methods.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisineDetail;
import ru.cynetro.android.zakazaka.model.FilterParams;
import ru.cynetro.android.zakazaka.ui.custom_views.ExpandableLayout;
import ru.cynetro.android.zakazaka.ui.model.CuisineDetail;

class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CUISUNE = 1;
    private static final int TYPE_EXPAND = 2;
    /**
     * Additional cuisines use the same layout and holder as popular ones; the separate type only
     * keeps them in their own recycling pool.
     */
    private static final int TYPE_ADD_CUISINE = 3;

    /**
     * HEADER_COUNT counts the header row. ADDITIONAL_COUNT counts the single expand row between
     * the two cuisine lists, not the additional cuisines themselves.
     */
    private static final int HEADER_COUNT = 1;
    private static final int ADDITIONAL_COUNT = 1;

    private Context context;

    /**
     * After setData this always starts with the synthetic all-cuisines entry, so once data is
     * loaded it is never empty.
     */
    private List<ZakaCuisineDetail> populatItems = new ArrayList<>();
    private List<ZakaCuisineDetail> additionalItems = new ArrayList<>();

    private OnCuisineExpandClickListener onCuisineExpandClickListener;

    private FilterParams filterParams;

    /**
     * Decides whether getItemCount includes additionalItems. The expand row toggles it, and
     * setData forces it on when the selected cuisine is not popular.
     */
    private boolean isExpanded = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;

    FilterAdapter(Context context, OnCuisineExpandClickListener onCuisineExpandClickListener, FilterParams filterParams) {
        this.context = context;
        this.onCuisineExpandClickListener = onCuisineExpandClickListener;
        this.filterParams = filterParams;

        // The placeholder drawable covers loading, an empty URI and failure. Resetting the view
        // before loading keeps a recycled row from briefly showing the previous cuisine's image.
        displayImageOptions = new DisplayImageOptions.Builder()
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
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_filter_header, parent, false));
        } else if (viewType == TYPE_EXPAND) {
            return new ExpandCuisinesHolder(inflater.inflate(R.layout.item_filter_expand_item, parent, false));
        } else if (viewType == TYPE_ADD_CUISINE) {
            return new CuisineHolder(inflater.inflate(R.layout.item_filter_cuisine, parent, false));
        } else {
            return new CuisineHolder(inflater.inflate(R.layout.item_filter_cuisine, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Anything that is not the header or the expand row is a cuisine row. Its holder gets the
        // position shifted past the header, so index 0 marks the all-cuisines entry.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            ((HeaderHolder) holder).bind();
        } else if (viewType == TYPE_EXPAND) {
            ((ExpandCuisinesHolder) holder).bind();
        } else {
            CuisineDetail cuisine = getCuisine(position);

            ((CuisineHolder) holder).bind(cuisine, position - HEADER_COUNT);
        }
    }

    /**
     * Only called for cuisine positions. Positions up to the popular count read populatItems after
     * skipping the header; later positions also skip the expand row. With 4 popular items,
     * position 6 gives 6 - 4 - 1 - 1 = 0, the first additional cuisine.
     */
    private CuisineDetail getCuisine(int position) {
        if (position < populatItems.size() + HEADER_COUNT) {
            return populatItems.get(position - HEADER_COUNT);
        } else {
            return additionalItems.get(position - populatItems.size() - ADDITIONAL_COUNT - HEADER_COUNT);
        }
    }

    @Override
    public int getItemCount() {
        // visible cuisines plus the header and the expand item
        int count = 0;
        if (isExpanded) {
            count = populatItems.size() + additionalItems.size();
        } else {
            count = populatItems.size();
        }
        // With 4 popular and 2 additional items this gives 6 rows collapsed and 8 expanded. The
        // expand row is counted even when additionalItems is empty.
        count += ADDITIONAL_COUNT;
        count += HEADER_COUNT;
        return count;
    }

    /**
     * setData always adds the all-cuisines entry, so this is true only before the first setData
     * call.
     */
    boolean isCuisinesEmpty() {
        return populatItems.size() == 0;
    }

    /**
     * Layout: 0 is the header, 1..P the popular items, P+1 the expand row, and anything beyond
     * that is an additional cuisine. The type does not depend on isExpanded; only getItemCount
     * keeps a collapsed list from reaching the additional positions.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        if (position > 0 && position < populatItems.size() + 1) {
            return TYPE_CUISUNE;
        }

        if (position == populatItems.size() + 1) {
            return TYPE_EXPAND;
        }

        return TYPE_ADD_CUISINE;
    }

    public void setData(List<ZakaCuisineDetail> cuisines) {
        // Both lists are rebuilt from scratch, so calling setData again never duplicates entries.
        populatItems.clear();
        additionalItems.clear();
        // The synthetic entry goes first, so it lands at position 1 right under the header.
        // Tapping it stores -1 as the cuisine id.
        ZakaCuisineDetail allDetail = new ZakaCuisineDetail(-1L, context.getString(R.string.filterCuisines), true);
        populatItems.add(allDetail);
        for (ZakaCuisineDetail cuisine : cuisines) {
            if (cuisine.isPopular()) {
                populatItems.add(cuisine);
            } else {
                additionalItems.add(cuisine);
                // If the stored selection is among the non-popular cuisines, the list opens so its
                // check mark is visible. setData never resets isExpanded to false.
                if (cuisine.getId() == filterParams.getCuisineId()) {
                    isExpanded = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    FilterParams getFilterParams() {
        return filterParams;
    }

    private class CuisineHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageViewCusineImage;
        private AppCompatTextView textViewFilterCuisineTitle;
        private AppCompatImageView imageViewFilterCheck;

        private CuisineHolder(View view) {
            super(view);
            imageViewCusineImage = view.findViewById(R.id.imageViewCusineImage);
            textViewFilterCuisineTitle = view.findViewById(R.id.textViewFilterCuisineTitle);
            imageViewFilterCheck = view.findViewById(R.id.imageViewFilterCheck);
        }

        /**
         * position is the index among cuisine rows. Index 0 is the all-cuisines entry, which gets
         * a local icon instead of a loaded image.
         */
        public void bind(final CuisineDetail cuisine, int position) {
            if (position == 0) {
                imageViewCusineImage.setImageResource(R.drawable.ic_all_cusines);
            } else {
                // The model's image path is appended to a fixed base address. The shared options
                // supply caching and the placeholder.
                imageLoader.displayImage("https://api.food-delivery.example" + cuisine.getImage(), imageViewCusineImage, displayImageOptions);
            }
            textViewFilterCuisineTitle.setText(cuisine.getTitle());
            // The check mark shows on every row whose id equals the stored cuisine id.
            if (cuisine.getId() == filterParams.getCuisineId()) {
                imageViewFilterCheck.setVisibility(View.VISIBLE);
            } else {
                imageViewFilterCheck.setVisibility(View.GONE);
            }

            // The listener is reassigned on each bind so it captures the cuisine this recycled
            // view currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterParams.setCuisineId(cuisine.getId());
                    // A full rebind is needed because the previously checked row, wherever it
                    // sits, must hide its mark.
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class ExpandCuisinesHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageViewFilterExpand;

        private ExpandCuisinesHolder(View view) {
            super(view);

            imageViewFilterExpand = view.findViewById(R.id.imageViewFilterExpand);
            // Set once in the constructor because it reads only adapter state, not per-row data.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded) {
                        // isExpanded flips before notifying so getItemCount agrees with the
                        // announced change. The range starts right after the expand row, at P + 1
                        // + 1, and spans every additional item, exactly what getItemCount adds or
                        // drops.
                        isExpanded = false;
                        notifyItemRangeRemoved(populatItems.size() + HEADER_COUNT + ADDITIONAL_COUNT, additionalItems.size());
                    } else {
                        isExpanded = true;
                        notifyItemRangeInserted(populatItems.size() + HEADER_COUNT + ADDITIONAL_COUNT, additionalItems.size());
                    }
                    // Rebinds the expand row itself so bind swaps in the matching icon.
                    notifyItemChanged(populatItems.size() + HEADER_COUNT);
                    // Called after the count has changed, so the listener sees the new last
                    // position.
                    onCuisineExpandClickListener.onCuisineExpandClick();
                }
            });
        }

        public void bind() {
            if (isExpanded) {
                imageViewFilterExpand.setImageResource(R.drawable.ic_collapse);
            } else {
                imageViewFilterExpand.setImageResource(R.drawable.ic_expand);
            }
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        private ExpandableLayout expandableLayout;
        private AppCompatImageView icSortExpand;
        private RadioButton radioDist;
        private RadioButton radioRate;
        private RadioButton radioPopular;
        private RadioButton radioOrderSumm;
        private View viewFilterPromo;
        private CheckBox checkBoxFilterPromo;
        private View viewFilterBonus;
        private CheckBox checkBoxFilterBonus;
        private View viewFilterPayCurier;
        private CheckBox checkBoxFilterPayCurier;
        private View viewFilterPayOnline;
        private CheckBox checkBoxFilterPayOnline;


        private HeaderHolder(View view) {
            super(view);
            expandableLayout = view.findViewById(R.id.expandableLayout);
            icSortExpand = view.findViewById(R.id.ic_sort_expand);
            radioDist = view.findViewById(R.id.radioDist);
            radioRate = view.findViewById(R.id.radioRate);
            radioPopular = view.findViewById(R.id.radioPopular);
            radioOrderSumm = view.findViewById(R.id.radioOrderSumm);
            viewFilterPromo = view.findViewById(R.id.viewFilterPromo);
            checkBoxFilterPromo = view.findViewById(R.id.checkBoxFilterPromo);
            viewFilterBonus = view.findViewById(R.id.viewFilterBonus);
            checkBoxFilterBonus = view.findViewById(R.id.checkBoxFilterBonus);
            viewFilterPayCurier = view.findViewById(R.id.viewFilterPayCurier);
            checkBoxFilterPayCurier = view.findViewById(R.id.checkBoxFilterPayCurier);
            viewFilterPayOnline = view.findViewById(R.id.viewFilterPayOnline);
            checkBoxFilterPayOnline = view.findViewById(R.id.checkBoxFilterPayOnline);
        }

        public void bind() {
            // Opens or closes the sort section and keeps the arrow icon in step. The listener is
            // replaced on every bind.
            expandableLayout.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandableLayout.isOpened()) {
                        expandableLayout.hide();
                        icSortExpand.setImageResource(R.drawable.ic_expand);
                    } else {
                        expandableLayout.show();
                        icSortExpand.setImageResource(R.drawable.ic_collapse);
                    }
                }
            });

            // The sort string is mapped to an index, then the index to a radio button. Any
            // unrecognised string falls back to checking the popular option.
            int idSort;
            switch (filterParams.getSortType()) {
                case "distance":
                    idSort = 0;
                    break;
                case "rating":
                    idSort = 1;
                    break;
                case "popular":
                    idSort = 2;
                    break;
                case "delivery_price":
                    idSort = 3;
                    break;

                default:
                    idSort = -1;
                    break;
            }

            switch (idSort) {
                case 0:
                    radioDist.setChecked(true);
                    break;
                case 1:
                    radioRate.setChecked(true);
                    break;
                case 2:
                    radioPopular.setChecked(true);
                    break;
                case 3:
                    radioOrderSumm.setChecked(true);
                    break;

                default:
                    radioPopular.setChecked(true);
                    break;
            }

            // Change listeners are attached after the initial check, so the first bind only shows
            // filterParams without writing to it. Each listener writes only when its button
            // becomes checked and ignores uncheck events.
            radioDist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterParams.setSortType("distance");
                    }
                }
            });

            radioRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterParams.setSortType("rating");
                    }
                }
            });

            radioPopular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterParams.setSortType("popular");
                    }
                }
            });

            radioOrderSumm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterParams.setSortType("delivery_price");
                    }
                }
            });

            // The checkboxes mirror filterParams. Taps land on the surrounding row views, which
            // flip the flag and copy it back into the box, so filterParams stays the value shown.
            checkBoxFilterPromo.setChecked(filterParams.isPromo());
            checkBoxFilterBonus.setChecked(filterParams.isBonus());
            checkBoxFilterPayCurier.setChecked(filterParams.isPayCard());
            checkBoxFilterPayOnline.setChecked(filterParams.isPayOnline());
            viewFilterPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterParams.setPromo(!filterParams.isPromo());
                    checkBoxFilterPromo.setChecked(filterParams.isPromo());
                }
            });
            viewFilterBonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterParams.setBonus(!filterParams.isBonus());
                    checkBoxFilterBonus.setChecked(filterParams.isBonus());
                }
            });
            viewFilterPayCurier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The courier row drives the PayCard flag.
                    filterParams.setPayCard(!filterParams.isPayCard());
                    checkBoxFilterPayCurier.setChecked(filterParams.isPayCard());
                }
            });
            viewFilterPayOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterParams.setPayOnline(!filterParams.isPayOnline());
                    checkBoxFilterPayOnline.setChecked(filterParams.isPayOnline());
                }
            });
        }
    }

    /**
     * Notified after the expand row has changed isExpanded and announced the change.
     */
    interface OnCuisineExpandClickListener {

        void onCuisineExpandClick();
    }
}
