/*
 * Feeds a RecyclerView with a user's profile screen: a header row with avatar and order, comment
 * and badge counters, a badge block row holding a nested horizontal list, then one row per
 * organization comment. Rows 0 and 1 are fixed, and for them the view type equals the position;
 * every later position maps into commentList by subtracting the two header weights. setUserData
 * fills the avatar, counters and badgeList, setData replaces the comments and total, and addData
 * appends a page and notifies only the inserted range. Comment rows appear only once both lists
 * are non-null, and isNeedMoreItems compares loaded comments with the total so an endless-scroll
 * caller can ask for more.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCustomerDetail;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessAdapter;
import ru.cynetro.android.zakazaka.ui.model.Badge;
import ru.cynetro.android.zakazaka.ui.model.OrgComment;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Implements EndlessAdapter so a paging caller can ask, through isNeedMoreItems and getTotalItems,
 * whether more comments remain.
 */
class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EndlessAdapter {

    /**
     * Serves both as the view type and as the adapter position of the header row; getItemViewType
     * relies on that equality.
     */
    private static final int ITEM_USER_INFO_TYPE_AND_POSITION = 0;
    /**
     * The two weights count the rows before the first comment; their sum, 2, is added or
     * subtracted in getItemCount, getItem and addData, so comment index 0 sits at position 2.
     */
    private static final int USER_INFO_WEIGHT = 1;
    /**
     * Same dual role for the badge block: view type 1 at position 1.
     */
    private int ITEM_BADGE_BLOCK_TYPE_AND_POSITION = 1;
    private int BADGE_BLOCK_WEIGHT = 1;
    /**
     * Every position from 2 onward gets this type.
     */
    private static final int ITEM_COMMENT_TYPE = 2;

    /**
     * Stays -1 until setData runs; isNeedMoreItems is false then anyway because commentList is
     * still null.
     */
    private int totalItems = -1;
    /**
     * Null means not loaded yet; getItemCount shows no comment rows while either list is null.
     */
    private List<Badge> badgeList = null;
    private List<OrgComment> commentList = null;
    private String userAvatar;
    private int orderCount;
    private int commentCount;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single nested adapter reused on every bind of the badge block; it reads badgeList from
     * this outer adapter, so it always sees the current list.
     */
    private BadgeAdapter badgeAdapter = new BadgeAdapter();
    private DisplayImageOptions displayImageOptionsAvatar;
    private DisplayImageOptions displayImageOptionsOrg;

    UserProfileAdapter() {
        super();
        // Avatar options show the default avatar while loading, for an empty uri and on failure,
        // cache in memory and on disk, and reset the view first so a recycled view doesn't show
        // the previous image.
        displayImageOptionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_avatar)
                .showImageForEmptyUri(R.drawable.default_user_avatar)
                .showImageOnFail(R.drawable.default_user_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        // Same settings for organization images, with the default organization drawable as
        // placeholder.
        displayImageOptionsOrg = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any type other than 0 or 1 gets a comment holder.
        if (viewType == ITEM_USER_INFO_TYPE_AND_POSITION)
            return new UserInfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_info_header, viewGroup, false));
        else if (viewType == ITEM_BADGE_BLOCK_TYPE_AND_POSITION)
            return new BadgesBlockViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_badges_block_header, viewGroup, false));
        else
            return new CommentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment_user, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder pairs each view type with exactly this holder
        // class.
        if (getItemViewType(position) == ITEM_USER_INFO_TYPE_AND_POSITION)
            ((UserInfoViewHolder) holder).bind();
        else if (getItemViewType(position) == ITEM_BADGE_BLOCK_TYPE_AND_POSITION)
            ((BadgesBlockViewHolder) holder).bind();
        else
            ((CommentViewHolder) holder).bind(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == ITEM_USER_INFO_TYPE_AND_POSITION) {
            return ITEM_USER_INFO_TYPE_AND_POSITION;
        } else if (position == ITEM_BADGE_BLOCK_TYPE_AND_POSITION) {
            return ITEM_BADGE_BLOCK_TYPE_AND_POSITION;
        } else
            return ITEM_COMMENT_TYPE;
    }

    @Override
    public int getItemCount() {
        // Badges add no rows here; they live in the nested list. Example: with badges loaded but
        // comments null this returns 2; after setData with 5 comments it returns 7.
        if (commentList == null || badgeList == null)
            return USER_INFO_WEIGHT + BADGE_BLOCK_WEIGHT;
        else
            return USER_INFO_WEIGHT + BADGE_BLOCK_WEIGHT + commentList.size();
    }

    @Override
    public long getItemId(int position) {
        // Only comment positions map to list entries, through getItem's offset.
        return getItem(position).getId();
    }

    private OrgComment getItem(int position) {
        // Example: position 4 minus 1 minus 1 gives commentList index 2.
        return commentList.get(position - USER_INFO_WEIGHT - BADGE_BLOCK_WEIGHT);
    }

    @Override
    public boolean isNeedMoreItems() {
        // Example: 20 comments loaded with totalItems 45 gives true; 45 of 45 gives false.
        return commentList!=null && commentList.size() < totalItems;

    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageOrg;
        private AppCompatTextView textOrgName;
        private AppCompatTextView textCommentDate;
        private RatingBar ratingBarComment;
        private AppCompatTextView textComment;

        CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            imageOrg = itemView.findViewById(R.id.imageOrg);
            textOrgName = itemView.findViewById(R.id.textOrgName);
            textCommentDate = itemView.findViewById(R.id.textCommentDate);
            ratingBarComment = itemView.findViewById(R.id.ratingBarComment);
            textComment = itemView.findViewById(R.id.textComment);
        }

        public void bind(OrgComment item) {
            imageLoader.displayImage(item.getOrgImage(), imageOrg, displayImageOptionsOrg);
            // The lambda captures the item of this bind, so each rebind installs a listener for
            // the row's current comment; only the organization id and name vary in the call.
            imageOrg.setOnClickListener(v -> RestrauntActivity.show(imageOrg.getContext(), "",0,item.getOrgId(),item.getOrgName(),"",true));
            textOrgName.setText(item.getCleanOrgName());
            textCommentDate.setText(Utils.getFormatDate(item.getDate(), true, false));
            ratingBarComment.setRating(item.getRating());
            textComment.setText(item.getText());
        }


    }

    /**
     * Nested adapter for the horizontal badge strip, reading the outer badgeList.
     */
    private class BadgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new GridItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_badge, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((GridItemViewHolder) holder).bind(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public int getItemCount() {
            // Returns 0 while badgeList is null, so the strip is empty before setUserData.
            return badgeList == null ? 0 : badgeList.size();
        }

        private Badge getItem(int position) {
            return badgeList.get(position);
        }

        private class GridItemViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView imageBadge;

            GridItemViewHolder(View itemView) {
                super(itemView);
                imageBadge = itemView.findViewById(R.id.imageBadge);
            }

            public void bind(int position) {
                // Fresh params on each bind so margins set for a previous position don't stay on a
                // recycled view.
                LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                // Here getItemCount is BadgeAdapter's. A lone badge gets 16dp on both sides, the
                // first 16 left and 8 right, the last 8 left and 16 right, middle ones 8 each.
                // Example with 3 badges: (16,8), (8,8), (8,16), giving 16dp at the strip ends and
                // 16dp between neighbours.
                if (position == 0 && position == getItemCount() - 1) {
                    layoutParams.setMargins(Utils.dpToPix(16), layoutParams.topMargin, Utils.dpToPix(16), layoutParams.bottomMargin);
                } else if (position == 0) {
                    layoutParams.setMargins(Utils.dpToPix(16), layoutParams.topMargin, Utils.dpToPix(8), layoutParams.bottomMargin);
                } else if (position == getItemCount() - 1) {
                    layoutParams.setMargins(Utils.dpToPix(8), layoutParams.topMargin, Utils.dpToPix(16), layoutParams.bottomMargin);
                } else {
                    layoutParams.setMargins(Utils.dpToPix(8), layoutParams.topMargin, Utils.dpToPix(8), layoutParams.bottomMargin);
                }
                itemView.setLayoutParams(layoutParams);
                // The drawable is looked up from the badge code plus the "m" argument.
                imageBadge.setImageResource(Utils.getBadgeDrawableIdentifier(imageBadge.getContext(), getItem(position).getCode(),"m"));
            }
        }
    }

    private class BadgesBlockViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textBadgesTitle;
        private RecyclerView recyclerViewBadges;
        private AppCompatTextView textCommentsTitle;

        BadgesBlockViewHolder(@NonNull View itemView) {
            super(itemView);
            textBadgesTitle = itemView.findViewById(R.id.textBadgesTitle);
            recyclerViewBadges = itemView.findViewById(R.id.recyclerViewBadges);
            textCommentsTitle = itemView.findViewById(R.id.textCommentsTitle);
        }

        public void bind() {
            // The whole block is hidden only when there is neither a badge nor a comment.
            if ((badgeList == null || badgeList.isEmpty()) && ( commentList == null || commentList.isEmpty())) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                if (badgeList != null && !badgeList.isEmpty()) {
                    // Layout manager and adapter are set again on each bind that has badges, with
                    // a new horizontal LinearLayoutManager each time.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerViewBadges.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    recyclerViewBadges.setLayoutManager(linearLayoutManager);
                    recyclerViewBadges.setAdapter(badgeAdapter);
                    textBadgesTitle.setVisibility(View.VISIBLE);
                    recyclerViewBadges.setVisibility(View.VISIBLE);
                } else {
                    textBadgesTitle.setVisibility(View.GONE);
                    recyclerViewBadges.setVisibility(View.GONE);
                }
                // The comments title appears only with at least one comment, so it never heads an
                // empty list.
                if (commentList != null && !commentList.isEmpty()) {
                    textCommentsTitle.setVisibility(View.VISIBLE);
                } else {
                    textCommentsTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    private class UserInfoViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageAvatar;
        private AppCompatTextView textOrderCount;
        private AppCompatTextView textOrderName;
        private AppCompatTextView textCommentCount;
        private AppCompatTextView textCommentName;
        private AppCompatTextView textBadgeCount;
        private AppCompatTextView textBadgeName;

        UserInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageAvatar = itemView.findViewById(R.id.imageAvatar);
            textOrderCount = itemView.findViewById(R.id.textOrderCount);
            textOrderName = itemView.findViewById(R.id.textOrderName);
            textCommentCount = itemView.findViewById(R.id.textCommentCount);
            textCommentName = itemView.findViewById(R.id.textCommentName);
            textBadgeCount = itemView.findViewById(R.id.textBadgeCount);
            textBadgeName = itemView.findViewById(R.id.textBadgeName);
        }

        public void bind() {
            // Reads the fields filled by setUserData.
            imageLoader.displayImage(userAvatar, imageAvatar, displayImageOptionsAvatar);
            textOrderCount.setText(String.format("%d", orderCount));
            // The plural form is chosen from the same count shown in the number beside it.
            textOrderName.setText(textOrderName.getResources().getQuantityString(R.plurals.user_order_counter, orderCount));
            textCommentCount.setText(String.format("%d", commentCount));
            textCommentName.setText(textCommentName.getResources().getQuantityString(R.plurals.user_comment_counter, commentCount));
            // The badge count comes from the list size, not from a server counter, and is 0 before
            // badges are loaded.
            textBadgeCount.setText(String.format("%d", badgeList == null ? 0 : badgeList.size()));
            textBadgeName.setText(textBadgeName.getResources().getQuantityString(R.plurals.user_badge_counter, badgeList == null ? 0 : badgeList.size()));
        }
    }

    void setUserData(ZakaCustomerDetail customerDetail) {
        // The avatar address is a fixed base host followed by the relative path from the customer
        // detail.
        this.userAvatar = String.format("%s%s", "https://api.delivery-service.example", customerDetail.getAvatarURL());
        this.orderCount = customerDetail.getOrders();
        this.commentCount = customerDetail.getComments();
        // A new list on each call, so a reference obtained earlier from getBadgeList keeps the old
        // contents.
        badgeList = new ArrayList<>();
        badgeList.clear();
        badgeList.addAll(customerDetail.getBadges());
        // A full refresh, since the header counters, the badge block and the row count can all
        // change.
        notifyDataSetChanged();
    }

    public void setData(List<? extends OrgComment> comments, int totalItems) {
        // Replaces rather than appends, copying the elements into this adapter's own list so later
        // changes to the caller's list don't show here.
        commentList = new ArrayList<>();
        commentList.clear();
        commentList.addAll(comments);
        this.totalItems = totalItems;
        notifyDataSetChanged();
    }

    /**
     * Expects setData to have run first, since it reads commentList.size().
     */
    public void addData(List<? extends OrgComment> comments, int totalItems) {
        int oldSize = commentList.size();
        commentList.addAll(comments);
        this.totalItems = totalItems;
        // Example: with 10 comments loaded and 5 added, the insert starts at position 12 with
        // count 5; the header rows are not rebound.
        notifyItemRangeInserted(USER_INFO_WEIGHT + BADGE_BLOCK_WEIGHT + oldSize, comments.size());
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    List<Badge> getBadgeList() {
        return badgeList;
    }

    List<OrgComment> getCommentList() {
        return commentList;
    }
}
