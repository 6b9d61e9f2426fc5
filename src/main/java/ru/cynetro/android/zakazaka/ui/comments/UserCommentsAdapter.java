/*
 * Feeds a RecyclerView with the user's comments as two rows per AllMyComments element: each even
 * position is a date header, and the odd position after it shows that element's comment. An
 * element whose old comment has null text is shown as a comment still to be written, with the
 * organization logo, cuisines, order price and a rating bar. Any other element shows the written
 * comment with avatar, name, an optional reply and an edit button. setData replaces the list and
 * the paging counters that isNeedMoreItems compares, removeComment drops one element by order id,
 * and taps go to OnCommentClickListener.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.AllMyComments;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.model.ProfileComment;
import ru.cynetro.android.zakazaka.ui.model.ProfileCommentCan;
import ru.cynetro.android.zakazaka.utils.Utils;

class UserCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * View types from getItemViewType; onCreateViewHolder treats any type other than 0 and 1 as an
     * old comment.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_COMMENT_NEW = 1;
    private static final int TYPE_ITEM_COMMENT_OLD = 2;

    private List<AllMyComments> items = new ArrayList<>();
    /**
     * Starting with size -1 above total -2 keeps isNeedMoreItems false until setData supplies real
     * counts.
     */
    private int totalItemsProfileComment = -2;
    private int sizeItemsProfileComment = -1;
    private OnCommentClickListener onCommentClickListener;
    private NetworkService networkService;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The three option sets differ only in their placeholder image; resetViewBeforeLoading clears
     * a recycled image view so it does not show the previous row's picture while the new one
     * loads.
     */
    private DisplayImageOptions displayImageOptionsOrgLogo = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_org)
            .showImageForEmptyUri(R.drawable.default_org)
            .showImageOnFail(R.drawable.default_org)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();
    private DisplayImageOptions displayImageOptionsAvatar = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user_avatar)
            .showImageForEmptyUri(R.drawable.default_user_avatar)
            .showImageOnFail(R.drawable.default_user_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();
    private DisplayImageOptions displayImageOptionsOrg = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_org)
            .showImageForEmptyUri(R.drawable.default_org)
            .showImageOnFail(R.drawable.default_org)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();

    UserCommentsAdapter(OnCommentClickListener onCommentClickListener, NetworkService networkService) {
        this.onCommentClickListener = onCommentClickListener;
        this.networkService = networkService;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_date_for_user_comment, parent, false));
        } else if (viewType == TYPE_ITEM_COMMENT_NEW) {
            return new ItemNewCommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_new_user_comment, parent, false));
        } else {
            return new ItemOldCommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_restraunt_comment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A header binds the element of the row below it: position 0 passes 1, which getItem maps
        // to index 0, so each header and its comment share one element.
        if (getItemViewType(position) == TYPE_HEADER) {
            ((HeaderViewHolder) holder).bind(getItem(position + 1));
        } else if (getItemViewType(position) == TYPE_ITEM_COMMENT_NEW) {
            ((ItemNewCommentViewHolder) holder).bind(getItem(position).getCommentNew());
        } else {
            ((ItemOldCommentViewHolder) holder).bind(getItem(position).getCommentOld());

        }
    }

    private AllMyComments getItem(int position) {
        // Maps a comment row to its element: positions 1, 3 and 5 give indexes 0, 1 and 2. An even
        // position would hit the previous element (2 gives (2-1)/2 = 0), which is why header
        // binding adds 1 first.
        return items.get((position - 1) / 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Even rows are headers; an odd row's type depends on its element, so every element needs
        // a non-null getCommentOld().
        if (position % 2 == 0) {
            return TYPE_HEADER;
        } else {
            return getItem(position).getCommentOld().getText() == null ? TYPE_ITEM_COMMENT_NEW : TYPE_ITEM_COMMENT_OLD;
        }
    }

    @Override
    public int getItemCount() {
        // Two rows per element: 3 comments give 6 rows, positions 0 to 5.
        return items.size() * 2;
    }


    /**
     * Callbacks for a tap on the organization of a pending comment, for sending a pending comment,
     * and for editing a written one.
     */
    interface OnCommentClickListener {
        void onRestClick(Org org);

        void onCommentClick(ProfileCommentCan profileCommentCan, RatingBar ratingBarComment, View linearLayoutItemCommentRest);

        void onEditCommentClick(ProfileComment profileComment);
    }

    @Override
    public boolean isNeedMoreItems() {
        // Compares the counts given to setData: total 50 with current 20 asks for more, while 50
        // with 50 does not.
        return sizeItemsProfileComment < totalItemsProfileComment;
    }

    public void setData(List<? extends AllMyComments> data, int total, int current) {
        // Replaces the list rather than appending to it, then refreshes every row.
        items.clear();
        items.addAll(data);
        totalItemsProfileComment = total;
        sizeItemsProfileComment = current;
        notifyDataSetChanged();
    }

    @Override
    public int getTotalItems() {
        // Counts elements, not rows, so it is half of getItemCount.
        return items.size();
    }


    //viewholders

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView textViewItemDateForComment;

        HeaderViewHolder(View itemView) {
            super(itemView);
            textViewItemDateForComment = itemView.findViewById(R.id.textViewItemDateForComment);
        }

        public void bind(AllMyComments item) {

            // Uses the same null-text test as getItemViewType so the header matches the row below.
            // A pending comment shows its order date; a written one shows its date followed
            // directly by the organization name, since "%s%s" adds no separator.
            if (item.getCommentOld().getText() == null) {
                textViewItemDateForComment.setText(Utils.getFormatDate(item.getCommentNew().getOrderDate(),
                        false, true));
            } else {
                textViewItemDateForComment.setText(String.format("%s%s", Utils.getFormatDate(item.getCommentOld().getDate(),
                        false, true), item.getCommentOld().getOrgName()));
            }
        }
    }

    private class ItemNewCommentViewHolder extends RecyclerView.ViewHolder {

        LinearLayoutCompat linearLayoutItemCommentRest;
        RelativeLayout relativeLayoutItemCommentRest;
        LinearLayoutCompat linearLayoutSendComment;

        AppCompatImageView imageViewItemNewUserCommentRestLogo;
        AppCompatTextView textViewItemNewUserCommentOrgName;
        AppCompatTextView textViewItemNewUserCommentOrgCuisines;
        AppCompatTextView textViewItemNewUserCommentCost;
        RatingBar ratingBarComment;

        ItemNewCommentViewHolder(View itemView) {
            super(itemView);
            linearLayoutItemCommentRest = itemView.findViewById(R.id.linearLayoutItemCommentRest);
            relativeLayoutItemCommentRest = itemView.findViewById(R.id.relativeLayoutItemCommentRest);
            linearLayoutSendComment = itemView.findViewById(R.id.linearLayoutSendComment);

            imageViewItemNewUserCommentRestLogo = itemView.findViewById(R.id.imageViewItemNewUserCommentRestLogo);
            textViewItemNewUserCommentOrgName = itemView.findViewById(R.id.textViewItemNewUserCommentOrgName);
            textViewItemNewUserCommentOrgCuisines = itemView.findViewById(R.id.textViewItemNewUserCommentOrgCuisines);
            textViewItemNewUserCommentCost = itemView.findViewById(R.id.textViewItemNewUserCommentCost);
            ratingBarComment = itemView.findViewById(R.id.ratingBarComment);
        }

        public void bind(ProfileCommentCan item) {
            // Listeners are set again on every bind so a recycled holder reports the item it now
            // shows.
            imageLoader.displayImage(item.getOrg().getImage(), imageViewItemNewUserCommentRestLogo, displayImageOptionsOrgLogo);
            textViewItemNewUserCommentOrgName.setText(item.getOrg().getName());
            textViewItemNewUserCommentOrgCuisines.setText(item.getOrg().getCuisines());
            // Formats the integer price and the currency string with the default locale, with a
            // single space between them.
            textViewItemNewUserCommentCost.setText(String.format(Locale.getDefault(), "%d %s", item.getOrderPrice(),
                    textViewItemNewUserCommentCost.getResources().getString(R.string.rubble)));

            relativeLayoutItemCommentRest.setOnClickListener(view ->
                    onCommentClickListener.onRestClick(item.getOrg()));
            // A tap on the send block and a nonzero rating both call onCommentClick, passing the
            // rating bar and the card view along with the item.
            linearLayoutSendComment.setOnClickListener(view1 -> {
                onCommentClickListener.onCommentClick(item, ratingBarComment, linearLayoutItemCommentRest);
            });

            ratingBarComment.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                // A rating of 0 is ignored, so resetting the bar to zero sends nothing; because
                // fromUser is not checked, a nonzero rating set in code also runs the callback.
                if (rating != 0) {
                    onCommentClickListener.onCommentClick(item, ratingBarComment, linearLayoutItemCommentRest);
                }
            });
        }
    }

    private class ItemOldCommentViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageViewChangeComment;
        LinearLayoutCompat linearLayoutMain;

        RoundedImageView imageViewAvatar;
        AppCompatTextView textViewUserName;
        AppCompatTextView textViewCommentDate;
        RatingBar ratingBarComment;
        AppCompatTextView textViewCommentText;

        LinearLayoutCompat linearLayoutSupportComment;
        RoundedImageView imageViewCommentSuppurtAvatar;
        AppCompatTextView textViewSuppurtName;
        AppCompatTextView textViewCommentSuppurtDate;
        AppCompatTextView textViewCommentSupportText;

        ItemOldCommentViewHolder(View itemView) {
            super(itemView);
            imageViewChangeComment = itemView.findViewById(R.id.imageViewChangeComment);
            linearLayoutMain = itemView.findViewById(R.id.linearLayoutMain);
            imageViewAvatar = itemView.findViewById(R.id.imageViewCommentAvatar);
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            textViewCommentDate = itemView.findViewById(R.id.textViewCommentDate);
            ratingBarComment = itemView.findViewById(R.id.ratingBarComment);
            textViewCommentText = itemView.findViewById(R.id.textViewCommentText);

            linearLayoutSupportComment = itemView.findViewById(R.id.linearLayoutSupportComment);
            imageViewCommentSuppurtAvatar = itemView.findViewById(R.id.imageViewCommentSuppurtAvatar);
            textViewSuppurtName = itemView.findViewById(R.id.textViewSuppurtName);
            textViewCommentSuppurtDate = itemView.findViewById(R.id.textViewCommentSuppurtDate);
            textViewCommentSupportText = itemView.findViewById(R.id.textViewCommentSupportText);

        }

        public void bind(ProfileComment item) {
            // The background is set on every bind, giving each recycled row the same white base.
            linearLayoutMain.setBackgroundColor(ContextCompat.getColor(linearLayoutMain.getContext(), R.color.whiteBackground));

            // The avatar and name come from networkService.getUserInfo(), not from the comment, so
            // every written-comment row shows the same person.
            imageLoader.displayImage(networkService.getUserInfo().getUserAvatar(),
                    imageViewAvatar,
                    displayImageOptionsAvatar);
            ratingBarComment.setRating(item.getRating());
            textViewUserName.setText(networkService.getUserInfo().getUserName());
            textViewCommentDate.setText(Utils.getFormatDate(item.getDate(), true, false));
            textViewCommentText.setText(item.getText());

            // An empty reply string hides the support block; equals is called on getReply(), so
            // the reply is expected to be non-null.
            if (item.getReply().equals("")) {
                linearLayoutSupportComment.setVisibility(View.GONE);
            } else {
                linearLayoutSupportComment.setVisibility(View.VISIBLE);
                textViewCommentSuppurtDate.setText(Utils.getFormatDate(item.getReplyDate(), true, false));
                textViewCommentSupportText.setText(item.getReply());

                // Reply type 1 shows the organization's name and image; any other value shows the
                // fixed support name and avatar.
                if (item.getReplyType() == 1) {
                    textViewSuppurtName.setText(item.getOrgName());
                    imageLoader.displayImage(item.getOrgImage(), imageViewCommentSuppurtAvatar, displayImageOptionsOrg);

                } else {
                    textViewSuppurtName.setText(textViewSuppurtName.getContext().getResources()
                            .getString(R.string.restrauntCommentSupportName));

                    imageViewCommentSuppurtAvatar.setImageResource(R.drawable.support_avatar);
                }
            }

            // Visibility is set in both branches so a recycled row never keeps the edit button of
            // an earlier editable comment.
            if (item.isEditable()) {
                imageViewChangeComment.setVisibility(View.VISIBLE);
                imageViewChangeComment.setOnClickListener(view ->
                        onCommentClickListener.onEditCommentClick(item));

            } else {
                imageViewChangeComment.setVisibility(View.GONE);
            }
        }
    }

    void removeComment(long orderId) {
        // Finds the first element whose pending comment has the given order id, skipping elements
        // whose getCommentNew() is null.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCommentNew() != null && items.get(i).getCommentNew().getOrderId() == orderId) {
                index = i;
                break;
            }
        }

        // With no match, the list and its rows stay unchanged; otherwise the element and both of
        // its rows disappear on the full refresh.
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }
}
