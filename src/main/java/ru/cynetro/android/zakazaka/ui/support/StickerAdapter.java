/*
 * Shows chat stickers in a RecyclerView. setData copies a list into the adapter's own list and
 * redraws it. Each row loads its picture through the shared ImageLoader, using a base address
 * followed by the sticker's image path. A tap on a row passes that sticker to the
 * OnStickerClickListener given to the constructor. Nothing is paged: the adapter reports its full
 * size and never asks for more items.
 */
package ru.cynetro.android.zakazaka.ui.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.ChatSticker;

class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {
    private List<ChatSticker> items;
    private ImageLoader imageLoader;
    /**
     * Caches in memory and on disk. resetViewBeforeLoading blanks a recycled view, so the previous
     * sticker does not show while the new one loads.
     */
    private DisplayImageOptions displayImageOptions;
    private OnStickerClickListener onStickerClickListener;

    StickerAdapter(OnStickerClickListener onStickerClickListener) {
        items = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        // Every row tap goes to this listener. It is stored as given, and bind calls it with no
        // null check.
        this.onStickerClickListener = onStickerClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getTotalItems() {
        return items.size();
    }

    @Override
    public boolean isNeedMoreItems() {
        // Always false, so the endless-list side never asks for another page. getTotalItems simply
        // matches getItemCount.
        return false;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imageViewSticker;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewSticker = itemView.findViewById(R.id.imageViewSticker);
        }

        /**
         * The click listener is replaced on each bind, so a reused row always reports the sticker
         * it shows now rather than the one it held before.
         */
        public void bind(final ChatSticker chatSticker) {
            imageLoader.displayImage("https://api.service.example" + chatSticker.getImage(), imageViewSticker, displayImageOptions);
            itemView.setOnClickListener(view -> {
                onStickerClickListener.onStickerClick(chatSticker);
            });
        }
    }

    /**
     * Replaces rather than appends: the list is cleared, the elements are added to the adapter's
     * own list, and every row is redrawn.
     */
    public void setData(List<? extends ChatSticker> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    interface OnStickerClickListener {
        void onStickerClick(ChatSticker chatSticker);
    }

}
