/*
 * Shows a user's badges in a RecyclerView. Each row's ViewHolder picks a full or empty badge
 * picture and a progress bar from the badge's action counts, and passes taps to the
 * OnBadgeClickListener given to the constructor. setData swaps the whole list at once. The
 * EndlessAdapter part never asks for more, because the total is always the current size.
 */
package ru.cynetro.android.zakazaka.ui.userdata.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Badge;
import ru.cynetro.android.zakazaka.utils.Utils;

public class BadgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter{

    /**
     * A non-static inner class, so bind can read the adapter's context and onBadgeClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imageViewItemBadge;
        private ProgressBar badgeProgress;

        public ViewHolder(View view) {
            super(view);
            this.imageViewItemBadge = view.findViewById(R.id.imageViewItemBadge);
            this.badgeProgress = view.findViewById(R.id.badgeProgress);
        }

        /**
         * Only a badge with a title counts as real. Without one it shows the default picture, with
         * no progress bar and no click listener.
         */
        public void bind(final Badge badge) {
            if (badge.getTitle() != null) {
                // Equal counts mean done, for example 3 of 3 picks the "m" picture. Even 0 of 0
                // counts as done. 1 of 3 shows a bar at 1 out of 3 and the "m_empty" picture.
                if (badge.getActionCurrent() == badge.getActionTotal()) {
                    //badge open
                    badgeProgress.setVisibility(View.GONE);
                    imageViewItemBadge.setImageResource(Utils.getBadgeDrawableIdentifier(context, badge.getCode(), "m"));
                } else {
                    //badge closed
                    badgeProgress.setMax(badge.getActionTotal());
                    badgeProgress.setProgress(badge.getActionCurrent());
                    badgeProgress.setVisibility(View.VISIBLE);
                    imageViewItemBadge.setImageResource(Utils.getBadgeDrawableIdentifier(context, badge.getCode(), "m_empty"));
                }
                // The listener is set on every bind of a titled badge and cleared for one with no
                // title.
                itemView.setOnClickListener(v -> {
                    onBadgeClickListener.onBadgeClick(badge);
                });
            } else {
                // Rows are recycled, so a holder last used for a titled badge may still have a
                // visible bar and a listener; both are reset here.
                badgeProgress.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                imageViewItemBadge.setImageResource(R.drawable.default_badge);
            }
        }
    }

    /**
     * Used only to resolve badge drawables by code in bind.
     */
    private Context context;
    private OnBadgeClickListener onBadgeClickListener;

    private List<Badge> items = new ArrayList<>();

    public BadgeAdapter(Context context, OnBadgeClickListener onBadgeClickListener) {
        this.context = context;
        this.onBadgeClickListener = onBadgeClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_badge, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The cast works because onCreateViewHolder only ever makes this ViewHolder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getTotalItems() {
        return items.size();
    }

    /**
     * Badges come all at once through setData, so no further page is ever requested.
     */
    @Override
    public boolean isNeedMoreItems() {
        return false;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not shown until the next call.
     */
    public void setData(final List<? extends Badge> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnBadgeClickListener {
        void onBadgeClick(Badge badge);
    }
}
