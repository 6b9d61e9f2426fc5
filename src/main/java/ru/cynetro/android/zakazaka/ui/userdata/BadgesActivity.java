/*
 * Shows the user's badges in a three-column grid and walks through newly earned ones in dialogs.
 * init prepares the grid and the failure texts, then asks NetworkService for the profile detail,
 * and the answer arrives later through the event bus in onEvent. A failed answer switches to the
 * error view. A successful one sorts the badges by date, hands them to BadgeAdapter and starts
 * showNewBadges. showNewBadges shows each new badge in a dialog, one at a time, using the shared
 * cursor and dialog fields, and then resets the new-badge counter on the server side. Tapping a
 * badge in the grid opens the same card in a dismissable dialog.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentProgressActivity;
import ru.cynetro.android.zakazaka.ui.model.Badge;
import ru.cynetro.android.zakazaka.ui.userdata.adapters.BadgeAdapter;
import ru.cynetro.android.zakazaka.utils.Utils;

public class BadgesActivity extends ParentProgressActivity implements BadgeAdapter.OnBadgeClickListener{
    /**
     * Holds the most recently shown dialog so that the card's button listener can dismiss it. Both
     * showNewBadges and onBadgeClick overwrite it.
     */
    private MaterialDialog materialDialog;

    public static void show(Activity activity) {
        // Starts the BadgesActivity_ subclass, because that class fills the view and service
        // fields this class relies on.
        showWithAnimation(activity, BadgesActivity_.intent(activity).get());
    }

    protected View rootView;

    protected RecyclerView recyclerView;

    protected AppCompatTextView textViewEmptyMainMessageWithIcon;

    protected AppCompatTextView textViewEmptyDescription;

    protected AppCompatImageView imageViewEmptyIcon;

    protected NetworkService networkService;

    @Override
    protected void onRetryClick() {
        // Switches to the progress view before asking again, and the answer comes back through
        // onEvent.
        setProgressView();
        networkService.getProfileDetail(MyApplication.BUS, isOnline());
    }

    protected void init() {
        // The adapter must exist before the request goes out, because onEvent calls
        // badgeAdapter.setData.
        initRecyclerView();
        initEmptyView();

        networkService.getProfileDetail(MyApplication.BUS, isOnline());
    }

    protected void initRecyclerView() {
        recyclerView.setBackgroundColor(Utils.getColor(this, R.color.background));
        recyclerView.setPadding(0, 0, 0, 0);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        badgeAdapter = new BadgeAdapter(this, this);

        recyclerView.setAdapter(badgeAdapter);
    }

    private BadgeAdapter badgeAdapter;

    private void initEmptyView() {
        textViewEmptyMainMessageWithIcon.setText(getString(R.string.badgesFailureUserDateDownloadTitle));
        textViewEmptyDescription.setText(R.string.badgesFailureUserDateDownload);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.badgesTitle;
    }

    private ZakaProfileDetail profileDetail;

    @Subscribe
    public void onEvent(ProfileDetailResponse profileDetailResponse) {
        // A status of 1 leads to the error view, and any other status is handled as a success.
        if(profileDetailResponse.getStatus()==1)
        {
            setErrorView();
        } else
        {
            profileDetail = profileDetailResponse.getResult();

            if(profileDetail.getBadges().size()>1)
            {
                // Sorts ascending by getDate().compareTo, earliest first, so the grid and the
                // new-badge walk follow date order. A list of zero or one badges is left as it is.
                Collections.sort(profileDetail.getBadges(), (b1, b2) -> b1.getDate().compareTo(b2.getDate()));

            }
            // With an empty list the adapter is not filled and showNewBadges is not called, so the
            // counter reset is skipped, but the data view is still shown.
            if(profileDetail.getBadges().size()!=0) {
                badgeAdapter.setData(profileDetail.getBadges());
                showNewBadges();
            }

            setDataView();
        }
    }

    @Override
    public void onHomeClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finishAfterTransition();
        } else
        {
            finish();
        }
    }

    /**
     * Index of the next badge to check in showNewBadges. It is only ever incremented, either on a
     * skipped badge or after a new-badge card is confirmed.
     */
    private int positionCursorInBadgesArray = 0;

    /**
     * For example, with badges [old, new, old] the cursor skips 0 and stops at 1 to show a dialog.
     * The card's button then moves it to 2, which is skipped, and at 3 (equal to the size) the
     * counter is reset. Recursion depth grows with each run of consecutive non-new badges.
     */
    private void showNewBadges() {
        if (profileDetail.getBadges().size()>positionCursorInBadgesArray)
        {
            if(profileDetail.getBadges().get(positionCursorInBadgesArray).isNew())
            {

                materialDialog = new MaterialDialog.Builder(this)
                        .customView(createBadgeView(profileDetail.getBadges().get(positionCursorInBadgesArray), true), true)
                        .cancelable(false)
                        .show();
            } else
            {
                positionCursorInBadgesArray++;
                showNewBadges();
            }
        } else
        {
            // Reached once the cursor has passed every badge.
            networkService.resetNewBadgesCounter();
        }
    }

    @Override
    public void onBadgeClick(Badge badge) {
        // This dialog is cancelable and never touches the cursor, so browsing badges does not
        // affect the new-badge walk.
        materialDialog = new MaterialDialog.Builder(this)
                .customView(createBadgeView(badge, false), true)
                .cancelable(true)
                .show();
    }

    /**
     * start of block == build one badge card view
     */


    private View createBadgeView(Badge badge, boolean isNewBadge) {
        // Inflated without a parent because the dialog supplies the container.
        View badgeView = getLayoutInflater().inflate(R.layout.view_one_badge, null, false);

        AppCompatTextView textViewOneBadgeTitle = (AppCompatTextView) badgeView.findViewById(R.id.textViewOneBadgeTitle);
        LinearLayoutCompat emptyBlock = (LinearLayoutCompat) badgeView.findViewById(R.id.emptyBlock);
        AppCompatImageView imageViewOneBadge = (AppCompatImageView) badgeView.findViewById(R.id.imageViewOneBadge);
        AppCompatTextView textViewActionTotal = (AppCompatTextView) badgeView.findViewById(R.id.textViewActionTotal);
        AppCompatTextView textViewAction = (AppCompatTextView) badgeView.findViewById(R.id.textViewAction);
        ProgressBar progressBar = (ProgressBar) badgeView.findViewById(R.id.badgeProgress);
        AppCompatTextView textViewOneBadgeDescription = (AppCompatTextView) badgeView.findViewById(R.id.textViewOneBadgeDescription);
        AppCompatTextView buttonOneBadgeOk = (AppCompatTextView) badgeView.findViewById(R.id.buttonOneBadgeOk);

        // A badge counts as complete only when the current count equals the total. For current 3
        // and total 5, the card shows "3" and "/5", a bar at 3 of 5, and the image chosen with the
        // "l_empty" suffix.
        if(badge.getActionCurrent()==badge.getActionTotal())
        {
            emptyBlock.setVisibility(View.GONE);
            imageViewOneBadge.setImageResource(Utils.getBadgeDrawableIdentifier(this, badge.getCode(), "l"));
        } else
        {
            textViewActionTotal.setText(String.format("/%d", badge.getActionTotal()));
            textViewAction.setText(String.format("%d",badge.getActionCurrent()));
            progressBar.setMax(badge.getActionTotal());
            progressBar.setProgress(badge.getActionCurrent());
            emptyBlock.setVisibility(View.VISIBLE);

            imageViewOneBadge.setImageResource(Utils.getBadgeDrawableIdentifier(this, badge.getCode(), "l_empty"));

        }

        if(isNewBadge)
        {
            textViewOneBadgeTitle.setText(getString(R.string.youGotBadge));

            // The four strings are joined with no separators, so any spacing has to come from the
            // strings themselves.
            textViewOneBadgeDescription.setText(String.format("%s%s%s%s",
                    getString(R.string.oneBadgeYouGetBadge),
                    badge.getTitle(), getString(R.string.oneBadgeYouGet100Bonus),
                    badge.getDescription()));
            buttonOneBadgeOk.setText(getString(R.string.ok_cool));
            buttonOneBadgeOk.setOnClickListener((view) -> {
                // By the time the button is clicked, the field already holds this dialog, because
                // the assignment follows show() straight after this view is built.
                materialDialog.dismiss();
                positionCursorInBadgesArray++;
                showNewBadges();
            });
        } else
        {
            textViewOneBadgeTitle.setText(badge.getTitle());
            if(badge.getActionCurrent()==badge.getActionTotal())
            {
                textViewOneBadgeDescription.setText(badge.getDescription());
                buttonOneBadgeOk.setText(getString(R.string.close));
            } else
            {
                // Incomplete badges show the inactive description instead of the regular one.
                textViewOneBadgeDescription.setText(badge.getDescriptionInactive());
                buttonOneBadgeOk.setText(getString(R.string.great));
            }
            buttonOneBadgeOk.setOnClickListener((view) -> {
                materialDialog.dismiss();
            });
        }

        return badgeView;
    }

}
