/*
 * Shows the addon groups of one menu item as a single flat list, where each Ingredient takes one
 * header row followed by one row per addon. getItemViewType, getIngredient and getAddon map a row
 * position back to a group or an addon by walking the groups and summing their sizes. Selection
 * state lives on the addon objects themselves. Click handlers change it, redraw the whole list and
 * ask the listener to recompute the price, which reads back getAddonPrice. Radio groups keep one
 * choice, while check groups allow any number.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaAddon;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Addon;
import ru.cynetro.android.zakazaka.ui.model.Ingredient;

class ConstructorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {


    /**
     * Addon rows use the group's Ingredient.getType() value as their view type, so a group's type
     * picks the addon row layout. TYPE_HEADER is returned only for header rows.
     */
    private static final int TYPE_CHECK_ITEM = 0;
    private static final int TYPE_RADIO_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    private OnAddonClickListener onAddonClickListener;
    /**
     * Holds its own list of groups, but the Ingredient and Addon objects inside are the caller's
     * and are changed in place.
     */
    private List<Ingredient> items = new ArrayList<>();

    ConstructorAdapter(OnAddonClickListener onAddonClickListener) {
        this.onAddonClickListener = onAddonClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 inflates a header.
        if (viewType == TYPE_RADIO_ITEM) {
            return new RadioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_single, parent, false));
        } else if (viewType == TYPE_CHECK_ITEM) {
            return new CheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addon_multi, parent, false));
        } else {
            return new HeaderRestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.headers_constructor, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderRestViewHolder) holder).bind(getIngredient(position));
        } else if (getItemViewType(position) == TYPE_RADIO_ITEM) {
            ((RadioViewHolder) holder).bind(getAddon(position));
        } else {
            ((CheckViewHolder) holder).bind(getAddon(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the group spans: previousPosition is the header of group i and currentPosition the
        // header of group i + 1. With groups of 2 and 3 addons, positions 0 and 3 are headers, 1
        // to 2 belong to group 0, and 4 to 6 belong to group 1.
        int previousPosition = 0;
        int currentPosition = 0;

        for (int i = 0; i < items.size(); i++) {
            currentPosition += items.get(i).getAddons().size() + 1;

            if (position == previousPosition) {
                return TYPE_HEADER;
            } else if (previousPosition < position && position < currentPosition) {
                return items.get(i).getType();
            }

            previousPosition = currentPosition;
        }
        // Reached only for a position past the last row or for an empty list.
        return TYPE_HEADER;
    }

    private Ingredient getIngredient(int position) {
        int currentPosition = 0;

        for (int i = 0; i < items.size(); i++) {

            // Matches only header positions; any other position falls through to the first group.
            if (position == currentPosition) {
                return items.get(i);
            }
            currentPosition += items.get(i).getAddons().size() + 1;
        }

        return items.get(0);
    }

    private Addon getAddon(int position) {

        int previousPosition = 0;
        int currentPosition = 0;

        for (int i = 0; i < items.size(); i++) {
            currentPosition += items.get(i).getAddons().size() + 1;

            if (previousPosition < position && position < currentPosition) {
                // Offset inside the group: in the example above, position 5 in group 1 gives 5 - 3
                // - 1 = 1, the second addon.
                return (Addon) items.get(i).getAddons().get(position - previousPosition - 1);
            }

            previousPosition = currentPosition;
        }


        // Fallback for a position that lies in no addon span.
        return (Addon) items.get(0).getAddons().get(0);
    }

    @Override
    public int getItemCount() {
        // One row per group plus one per addon, so groups of 2 and 3 addons give 2 + 5 = 7.
        int count = 0;
        if (items.size() != 0) {
            count += items.size();
            for (int i = 0; i < items.size(); i++) {
                count += items.get(i).getAddons().size();
            }
        }
        return count;
    }

    /**
     * Clears the first chosen addon in the clicked addon's group, which it finds through the group
     * index assigned in setData. Stopping at the first match is enough because a radio group holds
     * a single choice.
     */
    private void reselect(Addon addon) {
        for (int i = 0; i < items.get(addon.getGroup()).getAddons().size(); i++) {
            if (((ZakaAddon) items.get(addon.getGroup()).getAddons().get(i)).isChoice()) {
                ((ZakaAddon) items.get(addon.getGroup()).getAddons().get(i)).setIsChoice(false);
                break;
            }
        }
    }

    /**
     * Group indices are the list positions, and reselect relies on them. Each radio group gets its
     * first addon preselected, so it must contain at least one addon. Addons must be ZakaAddon
     * instances for the casts. The listener recomputes the price from the new selection before the
     * list is redrawn.
     */
    public void setData(List<? extends Ingredient> items) {
        this.items.clear();
        this.items.addAll(items);

        if (items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.get(i).getAddons().size(); j++) {
                    ((ZakaAddon) items.get(i).getAddons().get(j)).setGroup(i);
                }
                if (items.get(i).getType() == TYPE_RADIO_ITEM) {
                    ((ZakaAddon) items.get(i).getAddons().get(0)).setIsChoice(true);
                }
            }
        }
        onAddonClickListener.onUpdatePrice();
        notifyDataSetChanged();
    }

    @Override
    public boolean isNeedMoreItems() {
        // getTotalItems counts the same rows as getItemCount, so this always returns false.
        return getItemCount() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        int count = 0;
        if (items.size() != 0) {
            count += items.size();
            for (int i = 0; i < items.size(); i++) {
                count += items.get(i).getAddons().size();
            }
        }
        return count;
    }

    /**
     * Ids of chosen addons, in group order and then addon order; the list is empty when nothing is
     * chosen.
     */
    ArrayList<Long> getAddonChoiceList() {
        ArrayList<Long> list = new ArrayList<>();
        if (items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.get(i).getAddons().size(); j++) {
                    if (((ZakaAddon) items.get(i).getAddons().get(j)).isChoice()) {
                        list.add(((ZakaAddon) items.get(i).getAddons().get(j)).getId());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Sums the costs of chosen addons across all groups: chosen addons costing 40 and 60 give 100.
     * The activity adds this to the base cost per unit.
     */
    int getAddonPrice() {
        int addonCost = 0;
        if (items.size() != 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.get(i).getAddons().size(); j++) {
                    if (((ZakaAddon) items.get(i).getAddons().get(j)).isChoice()) {
                        addonCost += ((ZakaAddon) items.get(i).getAddons().get(j)).getCost();
                    }
                }
            }
        }
        return addonCost;
    }

    private class RadioViewHolder extends RecyclerView.ViewHolder {


        private AppCompatImageView imageViewRadio;
        private AppCompatTextView textViewName, textViewPrice;

        private RadioViewHolder(View itemView) {
            super(itemView);
            imageViewRadio = itemView.findViewById(R.id.imageViewRadio);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
        }

        public void bind(final Addon addon) {
            textViewName.setText(addon.getName());

            textViewPrice.setText(String.format("%d %s",
                    addon.getCost(),
                    textViewPrice.getResources().getString(R.string.rubble)));

            if (addon.isChoice()) {
                imageViewRadio.setImageResource(R.drawable.ic_radio_on);
            } else {
                imageViewRadio.setImageResource(R.drawable.ic_radio_off);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the option already chosen does nothing, so a radio group never ends
                    // up without a choice. Otherwise the old choice is cleared before the new one
                    // is set. The whole list is redrawn because the cleared row may be anywhere in
                    // the group.
                    if (!addon.isChoice()) {
                        reselect(addon);

                        addon.setIsChoice(true);
                        notifyDataSetChanged();
                        onAddonClickListener.onUpdatePrice();
                    }
                }
            });
        }
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {


        private AppCompatImageView imageViewCheckBox;
        private AppCompatTextView textViewName, textViewPrice;

        private CheckViewHolder(View itemView) {
            super(itemView);
            imageViewCheckBox = itemView.findViewById(R.id.imageViewCheckBox);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
        }

        public void bind(final Addon addon) {
            textViewName.setText(addon.getName());

            textViewPrice.setText(String.format("%d %s",
                    addon.getCost(),
                    textViewPrice.getResources().getString(R.string.rubble)));

            if (addon.isChoice()) {
                imageViewCheckBox.setImageResource(R.drawable.ic_check_on);
            } else {
                imageViewCheckBox.setImageResource(R.drawable.ic_check_off);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check rows toggle freely, so any number of them, including none, may be
                    // chosen in a check group.
                    addon.setIsChoice(!addon.isChoice());
                    notifyDataSetChanged();
                    onAddonClickListener.onUpdatePrice();
                }
            });
        }
    }

    private class HeaderRestViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView textViewNameCategories;

        private HeaderRestViewHolder(View itemView) {
            super(itemView);
            textViewNameCategories = itemView.findViewById(R.id.textViewNameCategories);
        }

        public void bind(Ingredient ingredient) {
            textViewNameCategories.setText(ingredient.getTitle());
        }
    }

    /**
     * Implemented by ConstructorActivity, which recomputes its total label on each call.
     */
    interface OnAddonClickListener {
        void onUpdatePrice();
    }
}
