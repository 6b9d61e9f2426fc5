/*
 * Lists an order's items on the comment screen, each with an image, title, description and like
 * button. A tap tells the OnItemClickListener, which sends the request, then toggles the like on
 * the item at once. If the server refuses, the listener calls cancelLike to flip the like back and
 * redraw the row. Entries without item data show a struck-through title and no like button.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;

class UserCommentsAddAdapter extends RecyclerView.Adapter<UserCommentsAddAdapter.OrderItemViewHolder> {

    /**
     * Held by reference, so liked flags set here change the same ZakaOrderItem objects the caller
     * passed in.
     */
    private List<ZakaOrderItem> items;
    private ImageLoader imageLoader;
    private final DisplayImageOptions displayImageOptionsItem;
    private OnItemClickListener onItemClickListener;

    UserCommentsAddAdapter(Context context, List<ZakaOrderItem> items, OnItemClickListener onItemClickListener) {
        this.imageLoader = ImageLoader.getInstance();
        this.items = items;
        this.onItemClickListener = onItemClickListener;
        // Item pictures get corners rounded to card_corner_radius pixels, and default_item shows
        // while loading, for an empty URL and on failure.
        this.displayImageOptionsItem = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_item)
                .showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.card_corner_radius)))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder orderItemViewHolder, int position) {
        orderItemViewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the first entry with item data whose id matches, flips its liked flag back and redraws
     * that row; an unknown id changes nothing.
     */
    void cancelLike(long id) {
        for (ZakaOrderItem item : items) {
            if (item.getItem() != null && item.getItem().getId() == id) {
                item.setLiked(!item.isLiked());
                notifyItemChanged(items.indexOf(item));
                break;
            }
        }
    }

    class OrderItemViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView textViewItemTitle;
        private AppCompatImageView imageViewItemImage;
        private AppCompatTextView textViewItemDescription;
        private AppCompatButton buttonItemLike;

        OrderItemViewHolder(View itemView) {
            super(itemView);
            textViewItemTitle = itemView.findViewById(R.id.textViewItemOrderCommentTitle);
            imageViewItemImage = itemView.findViewById(R.id.imageViewItemOrderCommentImage);
            textViewItemDescription = itemView.findViewById(R.id.textViewItemOrderCommentDescription);
            buttonItemLike = itemView.findViewById(R.id.buttonItemOrderCommentLike);
        }

        public void bind(ZakaOrderItem orderItem) {

            if (orderItem.getItem() != null) {
                imageLoader.displayImage(orderItem.getItem().getImage(), imageViewItemImage, displayImageOptionsItem);
                textViewItemTitle.setText(orderItem.getItem().getName());
                // Rows are recycled, so the strike-through and hidden button left by an
                // unavailable item must be undone here.
                textViewItemTitle.setPaintFlags(textViewItemTitle.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);

                textViewItemDescription.setText(orderItem.getItem().getDescription());

                buttonItemLike.setVisibility(View.VISIBLE);
                setButtonLike(orderItem.isLiked());
                // The listener runs before the flag flips, since the activity reads the old state
                // to choose like or unlike; the button is redrawn at once, without waiting for the
                // server.
                buttonItemLike.setOnClickListener(v -> {
                    onItemClickListener.onButtonLikeClick(orderItem);
                    orderItem.setLiked(!orderItem.isLiked());
                    setButtonLike(orderItem.isLiked());
                });

            } else {
                // Item no longer available: show its title struck through, without a like button
                imageLoader.cancelDisplayTask(imageViewItemImage);
                imageViewItemImage.setImageResource(R.drawable.default_item);
                textViewItemTitle.setText(orderItem.getTitle());
                textViewItemDescription.setText(null);
                textViewItemTitle.setPaintFlags(textViewItemTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                buttonItemLike.setVisibility(View.GONE);
            }
        }

        /**
         * Liked shows the filled background with a white icon and text; not liked shows the other
         * background with a blue icon and text.
         */
        private void setButtonLike(boolean isLiked) {
            if (isLiked) {
                buttonItemLike.setBackgroundResource(R.drawable.button_comment_like_item);
                buttonItemLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_white, 0, 0, 0);
                buttonItemLike.setTextColor(ContextCompat.getColor(buttonItemLike.getContext(), R.color.textColorWhite));
            } else {
                buttonItemLike.setBackgroundResource(R.drawable.button_comment_dislike_item);
                buttonItemLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_blue, 0, 0, 0);
                buttonItemLike.setTextColor(ContextCompat.getColor(buttonItemLike.getContext(), R.color.textLightBlue));
            }
        }
    }

    /**
     * Implemented by UserCommentsAddActivity, which sends the like or unlike request.
     */
    interface OnItemClickListener {
        void onButtonLikeClick(ZakaOrderItem orderItem);
    }

}
