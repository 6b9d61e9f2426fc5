package ru.cynetro.android.zakazaka.ui;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/*
    An adapter that allows its items to be selected
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The application context is kept so the adapter does not hold on to an activity.
     */
    private Context context;
    /**
     * Keys are adapter positions; only selected positions are stored, always with value true.
     */
    private SparseBooleanArray selectedItems;

    public SelectableAdapter(Context context) {
        this.context = context.getApplicationContext();
        selectedItems = new SparseBooleanArray();
    }

    public Context getContext() {
        return context;
    }

    /*
        Indicates if the item at position position is selected
        @param position Position of the item to check
        @return true if the item is selected, false otherwise
     */
    public boolean isSelected(int position) {
        // Builds a new list on each call, so this costs time linear in the selection size.
        return getSelectedItems().contains(position);
    }

    /*
        Mark the item at a given position as selected
        @param position Position of the item to select
     */
    public void setSelection(int position) {
        selectedItems.put(position, true);
    }

    public void removeSelection(int position) {
        selectedItems.delete(position);
    }

    /**
     * Refreshes every item after each toggle, not only the one that changed.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    /*
        Clear the selection status for all items
     */
    public void clearSelection() {
        // The selection is copied before clearing, and the whole data set is refreshed once per
        // previously selected item.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyDataSetChanged();
        }
    }

    /*
        Count the selected items
        @return Selected items count
     */
    public int getSelectedItemCount() {
        // Counts stored positions; positions past the current item count are counted too if never
        // removed.
        return selectedItems.size();
    }

    private List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
