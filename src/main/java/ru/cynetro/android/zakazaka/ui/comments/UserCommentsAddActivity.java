/*
 * Shows the form for commenting on a finished order: a restaurant header, a rating bar preset by
 * the caller, a text field and a list of the order's items that can be liked. The
 * UserCommentsAddActivity_ subclass injects the extras, binds the views and then calls init().
 * Saving and liking send requests through networkService, and the answers come back as EventBus
 * events in the onEvent methods. A successful comment returns the order id to the caller, and a
 * failed like is rolled back in the adapter.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileItemLikeResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileItemUnlikeResponse;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.ui.model.ProfileCommentCan;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

public class UserCommentsAddActivity extends ParentActivity implements UserCommentsAddAdapter.OnItemClickListener {

    /**
     * Request code used by show(); the result set in onEvent(OrgCommentAddResponse) returns under
     * it with the order id at KEY_ORDER_ID.
     */
    public static final int REQUEST_CODE = 1001;
    public static final String KEY_ORDER_ID = "ru.cynetro.android.zakazaka.key.order.id";

    protected LinearLayoutCompat rootView;

    protected RelativeLayout relativeLayoutRest;

    protected AppCompatImageView imageViewRestLogo;

    protected AppCompatTextView textViewOrgName;

    protected AppCompatTextView textViewOrgCuisines;

    protected AppCompatTextView textViewCost;

    protected RatingBar ratingBar;

    protected AppCompatEditText editTextText;

    protected RecyclerView recyclerView;

    /**
     * Injected from the launch intent before init() runs; it must be non-null, since every init
     * step dereferences it.
     */
    protected ProfileCommentCan profileCommentCan;

    /**
     * Star count chosen by the caller; it is copied into the rating bar once, and later reads use
     * the bar itself.
     */
    protected int rating;

    private UserCommentsAddAdapter orderAdapter;

    /**
     * Starts the screen for result from the support fragment, passing the order and rating as
     * extras. On Lollipop and later it also builds scene-transition options from activity and
     * captionView under the transition_comment_add name.
     */
    public static void show(Activity activity, Fragment fragment, ProfileCommentCan profileCommentCan, int rating, View captionView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, captionView, activity.getString(R.string.transition_comment_add));
            UserCommentsAddActivity_.intent(fragment)
                    .profileCommentCan(profileCommentCan)
                    .rating(rating)
                    .withOptions(options.toBundle()).startForResult(REQUEST_CODE);
        } else {
            UserCommentsAddActivity_.intent(fragment)
                    .profileCommentCan(profileCommentCan)
                    .rating(rating)
                    .startForResult(REQUEST_CODE);
        }
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.userAddCommentTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide enter transition is set here, before the subclass inflates the layout, on API
        // levels that have window transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.activity_slide);
            getWindow().setEnterTransition(transition);
        }
    }

    /**
     * Called by the subclass only after the view fields and extras are set; each step fills its
     * own views.
     */
    protected void init() {
        initRest();
        initRating();
        initOrderItems();
    }

    private void initRest() {
        // The default_org drawable shows while loading, for an empty URL and on failure; resetting
        // the view first keeps an old logo from showing.
        DisplayImageOptions displayImageOptionsRest = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_org)
                .showImageForEmptyUri(R.drawable.default_org)
                .showImageOnFail(R.drawable.default_org)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoader.getInstance().displayImage(profileCommentCan.getOrg().getImage(), imageViewRestLogo, displayImageOptionsRest);
        textViewOrgName.setText(profileCommentCan.getOrg().getName());
        textViewOrgCuisines.setText(profileCommentCan.getOrg().getCuisines());
        // Price and currency word joined by a space, e.g. 450 gives "450 " plus the rubble string;
        // %d needs getOrderPrice to return an integral type.
        textViewCost.setText(String.format(Locale.getDefault(), "%d %s", profileCommentCan.getOrderPrice(), getString(R.string.rubble)));

        // Tapping the header opens the restaurant screen for this organization by its id, name,
        // code and isWork flag.
        relativeLayoutRest.setOnClickListener(v ->
                RestrauntActivity.show(
                        this,
                        "",
                        0,
                        profileCommentCan.getOrg().getId(),
                        profileCommentCan.getOrg().getName(),
                        profileCommentCan.getOrg().getCode(),
                        profileCommentCan.getOrg().isWork()));
    }

    private void initRating() {
        ratingBar.setRating(rating);
    }

    private void initOrderItems() {
        orderAdapter = new UserCommentsAddAdapter(this, profileCommentCan.getItems(), this);
        // The layout manager refuses vertical scrolling, so the list never scrolls by itself.
        LinearLayoutManager lm = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(orderAdapter);
    }

    /**
     * The float rating is truncated, so 3.5 stars gives 3, and 0 means no star is set. Rating is
     * checked before text, so only one snackbar shows, and text made only of spaces counts as
     * empty. Only when both checks pass is the comment sent, with a progress dialog that the
     * response handler closes.
     */
    public void onSaveClick() {
        int rating = (int) ratingBar.getRating();
        String text = editTextText.getText().toString().trim();
        if (rating == 0) {
            Utils.showShackbar(this, getString(R.string.userAddCommentInvalidRating), rootView);

        } else if (TextUtils.isEmpty(text)) {
            Utils.showShackbar(this, getString(R.string.userAddCommentInvalidText), rootView);

        } else {
            networkService.orgCommentAdd(profileCommentCan.getOrg().getId(), text, rating);
            showProgressDialog(R.string.please_wait);
        }
    }

    /**
     * The adapter calls this before flipping the flag, so isLiked still holds the old state: an
     * unliked item sends a like and a liked one an unlike, both keyed by item id and order id.
     */
    @Override
    public void onButtonLikeClick(ZakaOrderItem orderItem) {
        if (!orderItem.isLiked()) {
            networkService.likeItemOrder(orderItem.getItem().getId(), profileCommentCan.getOrderId());
        } else {
            networkService.unlikeItemOrder(orderItem.getItem().getId(), profileCommentCan.getOrderId());
        }
    }

    /**
     * Hides the dialog in both cases. Status 0 returns the order id with RESULT_OK and closes the
     * screen; any other status leaves through onHomeClick without setting a result here.
     */
    @Subscribe
    public void onEvent(OrgCommentAddResponse response) {
        hideProgressDialog();
        if (response.getStatus() == 0) {
            Intent intent = new Intent();
            intent.putExtra(KEY_ORDER_ID, profileCommentCan.getOrderId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onHomeClick();
        }
    }

    /**
     * The adapter already flipped the like when it was tapped; a non-zero status flips it back.
     * The bundle must be a non-null Long item id, or the cast or unboxing throws.
     */
    @Subscribe
    public void onEvent(ProfileItemLikeResponse response) {
        if (response.getStatus() != 0) {
            orderAdapter.cancelLike((Long) response.getBundle());
        }
    }

    @Subscribe
    public void onEvent(ProfileItemUnlikeResponse response) {
        if (response.getStatus() != 0) {
            orderAdapter.cancelLike((Long) response.getBundle());
        }
    }

}
