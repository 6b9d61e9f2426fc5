/*
 * Renders an organisation's comments page by page in a RecyclerView, each with an optional reply.
 * Comments only ever accumulate through addData, which appends a page and stores the total the
 * server reported; isNeedMoreItems compares the loaded count with that total so the endless list
 * knows whether to ask for more. Each CommentHolder shows the user's avatar through Universal
 * Image Loader, a tap that opens the commenter's profile, the rating, date and text, and a reply
 * block signed either with the organisation's own name and image or with a generic support
 * identity.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.OrgComment;
import ru.cynetro.android.zakazaka.ui.userdata.UserProfileActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * Loaded comments in arrival order; adapter position equals list index.
     */
    private List<OrgComment> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptionsUser;
    /**
     * Two option sets so a missing or failed image falls back to the matching placeholder, user
     * avatar or organisation logo; resetViewBeforeLoading clears a recycled view so it does not
     * show the previous row's picture while loading.
     */
    private DisplayImageOptions displayImageOptionsOrg;
    private String orgName;
    private String orgImage;
    /**
     * Total from the latest addData; stays 0 until the first page, so isNeedMoreItems is false
     * before any data arrives.
     */
    private int totalItems;

    CommentsAdapter(String orgName, String orgImage) {
        // Shared ImageLoader singleton; it has to be configured elsewhere before the first bind.
        imageLoader = ImageLoader.getInstance();
        items = new ArrayList<>();
        this.orgName = orgName;
        this.orgImage = orgImage;
        displayImageOptionsUser = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_avatar)
                .showImageForEmptyUri(R.drawable.default_user_avatar)
                .showImageOnFail(R.drawable.default_user_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        displayImageOptionsOrg = new DisplayImageOptions.Builder()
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
        // Parent is passed for layout params only; RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_restraunt_comment, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentHolder.
        CommentHolder commentHolder = (CommentHolder) holder;
        commentHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isNeedMoreItems() {
        // With 20 comments loaded and a total of 45 this is true; at 45 of 45 it turns false and
        // paging stops.
        return items.size() < getTotalItems();
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageViewAvatar;
        AppCompatTextView textViewUserName;
        AppCompatTextView textViewCommentDate;
        RatingBar ratingBarComment;
        AppCompatTextView textViewCommentText;
        LinearLayoutCompat linearLayoutUserComment;
        LinearLayoutCompat linearLayoutSupportComment;
        RoundedImageView imageViewCommentSuppurtAvatar;
        AppCompatTextView textViewSuppurtName;
        AppCompatTextView textViewCommentSuppurtDate;
        AppCompatTextView textViewCommentSupportText;

        CommentHolder(View itemView) {
            super(itemView);
            imageViewAvatar = itemView.findViewById(R.id.imageViewCommentAvatar);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            textViewCommentDate = itemView.findViewById(R.id.textViewCommentDate);
            ratingBarComment = itemView.findViewById(R.id.ratingBarComment);
            textViewCommentText = itemView.findViewById(R.id.textViewCommentText);
            linearLayoutUserComment = itemView.findViewById(R.id.linearLayoutUserComment);
            linearLayoutSupportComment = itemView.findViewById(R.id.linearLayoutSupportComment);
            imageViewCommentSuppurtAvatar = itemView.findViewById(R.id.imageViewCommentSuppurtAvatar);
            textViewSuppurtName = itemView.findViewById(R.id.textViewSuppurtName);
            textViewCommentSuppurtDate = itemView.findViewById(R.id.textViewCommentSuppurtDate);
            textViewCommentSupportText = itemView.findViewById(R.id.textViewCommentSupportText);
        }

        public void bind(OrgComment comment) {
            // The bare API host means the user has no avatar of their own
            if (!comment.getImage().equals("https://api.food-delivery.example")) {
                imageLoader.displayImage(comment.getImage(), imageViewAvatar, displayImageOptionsUser);
            } else {
                imageViewAvatar.setImageResource(R.drawable.default_user_avatar);
            }
            // Reset on every bind; the lambda captures this comment, so a recycled holder opens
            // the current commenter's profile, not an earlier one's.
            linearLayoutUserComment.setOnClickListener(v -> {
                UserProfileActivity.show(imageViewAvatar.getContext(), comment.getCustomerId());
            });
            ratingBarComment.setRating(comment.getRating());
            textViewUserName.setText(comment.getName());
            textViewCommentDate.setText(Utils.getFormatDate(comment.getDate(), true, false));
            textViewCommentText.setText(comment.getText());
            // An empty reply hides the whole block; visibility is set in both branches because a
            // recycled holder may still carry the previous row's state.
            if (comment.getReply().equals("")) {
                linearLayoutSupportComment.setVisibility(View.GONE);
            } else {
                linearLayoutSupportComment.setVisibility(View.VISIBLE);
                textViewCommentSuppurtDate.setText(Utils.getFormatDate(comment.getReplyDate(), true, false));
                textViewCommentSupportText.setText(comment.getReply());
                // Reply type 1 signs the reply with the organisation's name and image passed to
                // the constructor; any other value uses the support name and avatar from
                // resources.
                if (comment.getReplyType() == 1) {
                    textViewSuppurtName.setText(orgName);
                    imageLoader.displayImage(orgImage, imageViewCommentSuppurtAvatar, displayImageOptionsOrg);
                } else {
                    textViewSuppurtName.setText(textViewSuppurtName.getContext().getResources().getString(R.string.restrauntCommentSupportName));
                    imageViewCommentSuppurtAvatar.setImageResource(R.drawable.support_avatar);
                }
            }
        }
    }

    public void addData(List<? extends OrgComment> data, int totalItems) {
        // Appends rather than replaces, so callers pass only the next page; totalItems is
        // overwritten by each call.
        items.addAll(data);
        this.totalItems = totalItems;
        // Redraws every row instead of notifying just the inserted range.
        notifyDataSetChanged();
    }
}
