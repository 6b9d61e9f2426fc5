/*
 * Adds paging and an empty state to RecyclerView. setAdapter wraps the caller's adapter in
 * FooterAdapter, which forwards every call and change event and appends one progress row while
 * refreshing is set. onScrolled sets refreshing and calls the Pager once a user scroll nears the
 * end of the wrapped items, and no further page is asked for until the caller clears refreshing.
 * An observer on the wrapped adapter switches between the list and the empty view, and grid
 * layouts get a span lookup that widens the progress row.
 */
package ru.cynetro.android.zakazaka.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView that asks its Pager for the next page when the list is scrolled near its end, shows
 * a progress row below the items while that page loads (setRefreshing(false) removes it), and
 * shows an empty view instead of itself while the adapter has no items.
 */
public class EndlessRecyclerView extends RecyclerView {

    /**
     * The next page is asked for once the last visible row is this close to the end.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * shouldLoad is asked only after the near-end check passes; loadNextPage runs right after
     * refreshing is set, and the next load can happen only after setRefreshing(false).
     */
    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private Pager pager;
    private View emptyView;
    /**
     * 0 means no layout was given; the progress row is then never added.
     */
    private int progressViewRes;
    /**
     * True from the start of a page load until the caller clears it; while true, onScrolled starts
     * no further load.
     */
    private boolean refreshing;
    /**
     * Wrapper around the current adapter, or null without one; item counts are read from its inner
     * adapter, so the progress row never counts as an item.
     */
    private FooterAdapter footerAdapter;

    /**
     * Registered on the wrapped adapter, not on the wrapper, so the progress row appearing or
     * going never changes the empty state. Changed and moved ranges keep the count the same, so
     * they are not watched.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public EndlessRecyclerView(@NonNull Context context) {
        super(context);
    }

    public EndlessRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Applies the state at once when an adapter is already set; before any adapter nothing
        // changes until setAdapter calls checkEmpty.
        checkEmpty();
    }

    /**
     * Layout of the row shown below the items while the next page loads.
     */
    public void setProgressView(int layoutRes) {
        progressViewRes = layoutRes;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The progress row follows on the next frame, never inside a scroll or layout pass.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The refreshing flag changes at once, so onScrolled stops loading immediately, while the
        // row itself follows on a later frame.
        post(this::updateFooter);
    }

    /**
     * The adapter is shown through a wrapper that adds the progress row; getAdapter returns the
     * wrapper, with the same positions for the adapter's own items.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old wrapper's inner adapter loses both observers first, so a replaced adapter no
        // longer drives the empty view or the list.
        if (footerAdapter != null) {
            footerAdapter.inner.unregisterAdapterDataObserver(emptyObserver);
            footerAdapter.release();
        }
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // These run after super.setAdapter so they act on the new wrapper; a load still in
        // progress gets its progress row on the new adapter.
        spanFooter();
        updateFooter();
        checkEmpty();
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        // A grid set after the adapter also gets the footer span lookup, so setAdapter and
        // setLayoutManager can come in either order.
        super.setLayoutManager(layout);
        spanFooter();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A scroll of 0, 0 only reports a layout; paging follows the user's scrolling.
        if ((dx != 0 || dy != 0) && !refreshing && pager != null && isNearEnd() && pager.shouldLoad()) {
            // refreshing is set before loadNextPage, so a loader that calls setRefreshing(false)
            // at once leaves it false, and both posted updates then read false and add no row.
            setRefreshing(true);
            pager.loadNextPage();
        }
    }

    private boolean isNearEnd() {
        // GridLayoutManager extends LinearLayoutManager and pages too; any other layout manager
        // never pages.
        if (footerAdapter == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // With 30 items, positions run 0 to 29, so a load starts once row 24 (29 - 5) is visible.
        // With 3 items the bound is -3, so every user scroll qualifies.
        return lastVisible >= footerAdapter.inner.getItemCount() - 1 - VISIBLE_THRESHOLD;
    }

    private void updateFooter() {
        if (footerAdapter != null) {
            // Without a progress layout the row is never added, though refreshing still blocks
            // further loads.
            footerAdapter.setFooterShown(refreshing && progressViewRes != 0);
        }
    }

    private void checkEmpty() {
        if (emptyView == null || footerAdapter == null) {
            return;
        }
        // The wrapped count is used, so the progress row alone never makes the list count as
        // non-empty.
        boolean isEmpty = footerAdapter.inner.getItemCount() == 0;
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        // The list itself is hidden while empty, leaving only the empty view visible.
        setVisibility(isEmpty ? GONE : VISIBLE);
    }

    /**
     * In a grid the progress row takes the whole width; the other rows keep their span sizes.
     */
    private void spanFooter() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        // The grid's existing lookup is kept and still asked for every position that is not the
        // footer.
        final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
        // Both setAdapter and setLayoutManager call this, so the check keeps the lookup from being
        // wrapped twice.
        if (itemLookup instanceof FooterSpanSizeLookup) {
            return;
        }
        grid.setSpanSizeLookup(new FooterSpanSizeLookup(grid, itemLookup));
    }

    private class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup itemLookup;

        FooterSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup itemLookup) {
            this.grid = grid;
            this.itemLookup = itemLookup;
        }

        @Override
        public int getSpanSize(int position) {
            // footerAdapter is read at each call, so this lookup follows a later setAdapter
            // without being replaced.
            if (footerAdapter != null && footerAdapter.isFooter(position)) {
                return grid.getSpanCount();
            }
            return itemLookup.getSpanSize(position);
        }
    }

    /**
     * Passes everything to the wrapped adapter and adds the progress row after its items while
     * footerShown is set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class FooterAdapter extends Adapter<ViewHolder> {

        // Marks the progress row; the inner adapter's view types must differ from
        // Integer.MAX_VALUE.
        private static final int TYPE_FOOTER = Integer.MAX_VALUE;

        private final Adapter inner;
        private boolean footerShown;

        // Re-sends inner events on the wrapper at the same positions; they line up because the
        // progress row is always last.
        private final AdapterDataObserver forwarder = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Adapter offers no ranged move notification, so a move of several items refreshes
                // the whole list.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // Stable ids follow the inner adapter; this must happen before the wrapper is
            // attached, which holds because it is done in the constructor.
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(forwarder);
        }

        void release() {
            // Must run when the wrapper is dropped, or the old inner adapter keeps sending events
            // to it.
            inner.unregisterAdapterDataObserver(forwarder);
        }

        boolean isFooter(int position) {
            // The row sits at index inner.getItemCount(): with 10 items and the row shown, index
            // 10 is the footer and getItemCount gives 11.
            return footerShown && position == inner.getItemCount();
        }

        void setFooterShown(boolean isShown) {
            // Repeating the current value sends no notification, so repeated setRefreshing calls
            // are harmless.
            if (footerShown == isShown) {
                return;
            }
            footerShown = isShown;
            if (isShown) {
                // Inserted and removed at the same index, one past the last inner item.
                notifyItemInserted(inner.getItemCount());
            } else {
                notifyItemRemoved(inner.getItemCount());
            }
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (footerShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            // Long.MIN_VALUE is the footer's id when stable ids are on.
            return isFooter(position) ? Long.MIN_VALUE : inner.getItemId(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(progressViewRes, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass holds the progress view.
                return new ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer has nothing to bind; every other position is passed through unchanged.
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            // A footer holder that failed to recycle is always dropped; other holders follow the
            // inner adapter's answer.
            return holder.getItemViewType() != TYPE_FOOTER && inner.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
