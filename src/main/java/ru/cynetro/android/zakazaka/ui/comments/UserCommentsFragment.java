/*
 * Shows the user's own reviews together with past orders still waiting for a review, as one list
 * ordered newest first. Loading starts from init() and from the retry button, which send two
 * requests through networkService. The answers come back as event bus events; each handler stores
 * its list and rebuilds the adapter through createMixCommentList, which merges the two date-sorted
 * lists into one. Adding a review goes through UserCommentsAddActivity and returns through
 * onResult. Editing and removing run in a dialog whose views are held in fields until the matching
 * response event closes it.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileComment;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileCommentCan;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentEditResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentRemoveResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCommentsCanResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCommentsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.model.ProfileComment;
import ru.cynetro.android.zakazaka.ui.model.ProfileCommentCan;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * Receives the adapter's click callbacks: a row for an order to review starts the add flow, a
 * written review opens the edit dialog, and a restaurant opens the restaurant screen.
 */
public class UserCommentsFragment extends ParentListProgressFragment implements UserCommentsAdapter.OnCommentClickListener {
    public static final String TAG = "UserCommentsFragment";

    /** VIEWS */
    private static final int VIEW_WRITE_COMMENT = 0;
    /**
     * Child indices of the dialog's ViewFlipper: 0 is the form and 1 is the progress view shown
     * while an edit or remove request runs.
     */
    private static final int VIEW_PROGRESS = 1;

    /**
     * Filled from the fragment arguments by injectFragmentArguments_ in UserCommentsFragment_;
     * stays null when the argument is absent.
     */
    Long orgId;

    /** ADAPTER */
    private UserCommentsAdapter userCommentsAdapter;

    /** MODEL */

    /** Comments */
    private List<ZakaProfileComment> zakaProfileComments = new ArrayList<>();
    /**
     * Orders that can still be reviewed; each ProfileCommentsCanResponse replaces this list whole,
     * while the written reviews grow page by page.
     */
    private List<ZakaProfileCommentCan> zakaProfileCommentCan = new ArrayList<>();
    /**
     * Total count of written reviews reported by the server; -1 until the first
     * ProfileCommentsResponse arrives, and passed to the adapter with every setData call.
     */
    private int totalZakaProfileComment = -1;


    /**
     * Bound by onViewChanged in UserCommentsFragment_ and cleared in its onDestroyView; passed to
     * onErrorHandler with each comments response.
     */
    protected View rootView;

    /** DIALOGS */
    private MaterialDialog materialDialogEdit;
    /**
     * These three fields are set by createAddCommentView and stay valid only while the edit dialog
     * is open; the response handlers and dialog buttons null them when it closes.
     */
    private AppCompatRatingBar addCommentViewRatingBar;
    private AppCompatEditText addCommentViewEditText;
    private ViewFlipper addCommentViewViewFlipper;

    /**
     * Held in a field so the button inside the dialog's own custom view can dismiss it.
     */
    private MaterialDialog materialDialogDone;

    /** Coach */
    private FrameLayout frameLayoutCommentsCoach;

    /** Listener */
    private OpenFragmentOnActivity listener;

    /** HELPERS */
    private int cursorForCanList;
    /**
     * Merge positions into zakaProfileCommentCan and zakaProfileComments; both are reset to 0 at
     * the start of every createMixCommentList.
     */
    private int cursorForCanNotList;
    /**
     * Rows built by the current merge; addElementInList appends to it.
     */
    private List<MixComment> mixComments;

    /** Link with list */
    private RatingBar listRatingBar;

    /**
     * Goes through the builder so the instance is a UserCommentsFragment_, which injects the id
     * from the arguments and wires the view.
     */
    public static UserCommentsFragment newInstance(Long id) {
        return UserCommentsFragment_.builder().orgId(id).build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time when the host does not implement OpenFragmentOnActivity,
            // because the empty-state button depends on it.
            listener = (OpenFragmentOnActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OpenFragmentOnActivity");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On return from the add screen, the stars tapped in a list row are cleared and the
        // reference is dropped, so later callbacks cannot touch that row again.
        if (listRatingBar != null) {
            listRatingBar.setRating(0.0f);
            listRatingBar = null;
        }
    }

    protected void init() {
        // The coach overlay is looked up and wired while getBeenComments() is below 2, that is
        // while setDataAdapter may still bring the counter to 2 and show it.
        if (networkService.getUserInfo().getBeenComments() < 2) {
            frameLayoutCommentsCoach = requireActivity().findViewById(R.id.frameLayoutCommentsCoach);
            AppCompatImageView imageViewCommentsCoachClose = requireActivity().findViewById(R.id.imageViewCommentsCoachClose);
            AppCompatImageView imageViewCommentsCoachStarBlock = requireActivity().findViewById(R.id.imageViewCommentsCoachStarBlock);
            imageViewCommentsCoachClose.setOnClickListener(v -> frameLayoutCommentsCoach.setVisibility(View.GONE));
            imageViewCommentsCoachStarBlock.setOnClickListener(v -> frameLayoutCommentsCoach.setVisibility(View.GONE));
        }
        // Runs each time the view is created, so every new view loads a fresh first page and a
        // fresh list of orders to review.
        onButtonRetryClick();
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setPadding(0, 0, 0, 0);
        // The adapter gets this fragment as its click listener and uses networkService itself.
        userCommentsAdapter = new UserCommentsAdapter(this, networkService);
        recyclerView.setAdapter(userCommentsAdapter);
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        // The empty state's button asks the host activity to open the restaurant list with its
        // drawer title.
        return new EmptyViewBundle(R.string.userCommentsEmptyTitle, R.string.userCommentsEmptyMessage, R.drawable.empty_comments,
                R.string.userCommentsButtonGoRest, view -> listener.onOpenFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment", R.string.drawerRestraunts));
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return userCommentsAdapter.isNeedMoreItems();
    }

    @Override
    public void loadNextPage() {
        // Offset is the number of written reviews already held; for example, with 20 loaded the
        // next request starts at 20. The list of orders to review is not paged.
        getProfileComments(zakaProfileComments.size(), false);
    }

    @Override
    protected void onButtonRetryClick() {
        /** GET Profile Comments*/
        getProfileComments(0, true);
        /** GET Profile Comments Can */
        getProfileCommentsCan();
    }

    private void getProfileComments(int offset, boolean progressView) {
        // Only the first page covers the screen with the progress view; later pages load behind
        // the list.
        if (progressView) {
            setProgressView();
        }
        // The answer arrives as ProfileCommentsResponse, carrying this offset in its bundle.
        networkService.getProfileComments(offset);
    }
    private void getProfileCommentsCan() {
        /** GET Profile Comments Can */
        setProgressView();
        // The answer arrives as ProfileCommentsCanResponse.
        networkService.getProfileCommentsCan();
    }

    void onResult(int resultCode, Intent data) {
        // On cancel the row's stars are reset and nothing else changes; on RESULT_OK the reviewed
        // order is removed from the adapter by id, with -1 used when the extra is missing.
        if (resultCode == Activity.RESULT_CANCELED && listRatingBar != null) {
            listRatingBar.setRating(0.0f);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            long orderId = data.getLongExtra("ru.cynetro.android.zakazaka.key.order.id", -1);
            /** Remove Comment from adapter */
            userCommentsAdapter.removeComment(orderId);
        }
    }

    @Subscribe
    public void onEvent(ProfileCommentsCanResponse response) {
        // Status 1 means failure; any other status is taken as success.
        if (response.getStatus() == 1) {
            setErrorView();
        } else {
            zakaProfileCommentCan = response.getResult();
            /** SORT By Date */
            Collections.sort(zakaProfileCommentCan, (o1, o2) -> o2.getOrderDate().compareTo(o1.getOrderDate()));
            // Sorted newest first because the merge in createMixCommentList expects both lists in
            // descending date order.
            if (zakaProfileCommentCan.size() != 0) {
                setDataAdapter();
            } else {
                // An empty reload still replaces the rows shown (e.g. the last order just reviewed).
                userCommentsAdapter.setData(createMixCommentList(), totalZakaProfileComment, zakaProfileComments.size());
                setDataView();
            }
        }
    }

    @Subscribe
    public void onEvent(ProfileCommentsResponse response) {
        // Stops the pull-to-refresh spinner whether the response succeeded or failed.
        recyclerView.setRefreshing(false);
        // The offset the request was made with; 0 marks a first page or a reload, which clears the
        // old rows and lets onErrorHandler treat a failure as a first-page failure.
        Integer offset = (Integer) response.getBundle();
        boolean onError = onErrorHandler(response, offset == 0, rootView);
        if (onError) return;
        if (offset == 0) zakaProfileComments.clear(); // Clear old data
        // Each page is appended and then the whole list is re-sorted, so pages whose dates
        // interleave with earlier ones still give one descending list.
        zakaProfileComments.addAll(response.getResult().getList());
        /** SORT By Date */
        Collections.sort(zakaProfileComments, (o1, o2) -> o2.getDate().compareTo(o1.getDate()));
        /** GET Total Value */
        totalZakaProfileComment = response.getResult().getTotal();
        if (zakaProfileComments.size() != 0) {
            setDataAdapter();
        } else {
            // An empty reload still replaces the rows shown (e.g. the last review just deleted).
            userCommentsAdapter.setData(createMixCommentList(), totalZakaProfileComment, zakaProfileComments.size());
            setDataView();
        }
    }

    @Subscribe
    public void onEvent(OrgCommentAddResponse response) {
        // On failure the list view comes back and a toast reports it.
        if (response.getStatus() == 1) {
            setDataView();
            Utils.showToast(requireActivity(), getString(R.string.userAddCommentFailure));
        } else {
            /** GET New ProfileDetail */
            networkService.getProfileDetail(eventBus);
            /** Clear ratingBar */
            if (listRatingBar != null) {
                listRatingBar.setRating(0.0f);
                listRatingBar = null;
            }
            /** SHOW Done Dialog */
            materialDialogDone = new MaterialDialog.Builder(requireActivity())
                    .customView(createDoneAddCommentView(), true)
                    .cancelable(true)
                    .show();
            // After the success dialog is shown, both lists are reloaded so the adapter reflects
            // the new review. The profile detail request above is answered through the
            // ProfileDetailResponse handler.
            onButtonRetryClick();
        }
    }

    @Subscribe
    public void onEvent(OrgCommentEditResponse response) {
        // On failure the dialog flips from progress back to the form so the user can retry. This
        // needs the flipper from the edit dialog built by onEditCommentClick.
        if (response.getStatus() == 1) {
            setDataView();
            addCommentViewViewFlipper.setDisplayedChild(VIEW_WRITE_COMMENT);
            Utils.showToast(requireActivity(), getString(R.string.userCommentsFailureEditComment));
        } else {
            /** Clear ratingBar OR Dialog */
            if (listRatingBar != null) listRatingBar.setRating(0.0f);
            // On success the dialog's view references are dropped, the dialog is dismissed and
            // both lists reload.
            listRatingBar = null;
            addCommentViewViewFlipper = null;
            addCommentViewEditText = null;
            addCommentViewRatingBar = null;
            materialDialogEdit.dismiss();

            Utils.showToast(requireActivity(), getString(R.string.userCommentsSuccessEditComment));
            onButtonRetryClick();
        }
    }

    @Subscribe
    public void onEvent(OrgCommentRemoveResponse response) {
        // The same flow as editing, applied to removal: on failure the form returns, and on
        // success the dialog closes and the lists reload.
        if (response.getStatus() == 1) {
            setDataView();
            addCommentViewViewFlipper.setDisplayedChild(VIEW_WRITE_COMMENT);
            Utils.showToast(requireActivity(), getString(R.string.userCommentsFailureRemoveComment));
        } else {
            /** Clear ratingBar OR Dialog */
            if (listRatingBar != null) listRatingBar.setRating(0.0f);
            listRatingBar = null;
            addCommentViewViewFlipper = null;
            addCommentViewEditText = null;
            addCommentViewRatingBar = null;
            materialDialogEdit.dismiss();

            Utils.showToast(requireActivity(), getString(R.string.userCommentsSuccesRemoveComment));
            onButtonRetryClick();
        }
    }

    @Subscribe
    public void onEvent(ProfileDetailResponse response) {
        // Only status 0 stores the refreshed user data; other statuses are ignored.
        if (response.getStatus() == 0) {
            networkService.getUserInfo().saveAllUserData(response.getResult());
        }
    }

    private void setDataAdapter() {
        /** BEEN COMMENTS */
        networkService.getUserInfo().goneComments();
        // goneComments runs on every rebuild before this check. The coach appears only when the
        // counter is exactly 2, at least one order waits for a review and no written reviews are
        // loaded.
        if (networkService.getUserInfo().getBeenComments() == 2) if (zakaProfileCommentCan.size() != 0 && zakaProfileComments.size() == 0) {
            frameLayoutCommentsCoach.setVisibility(View.VISIBLE);
        }
        /** SHOW Adapter */
        List<MixComment> mixComments = createMixCommentList();
        // The adapter receives the merged rows, the server total and the number of written reviews
        // loaded.
        userCommentsAdapter.setData(mixComments, totalZakaProfileComment, zakaProfileComments.size());
        // Scrolls to the top because the list is rebuilt from the first row.
        recyclerView.scrollToPosition(0);
        setDataView();
    }

    private List<MixComment> createMixCommentList() {
        /** CREATE List For Adapter */
        cursorForCanList = 0;
        cursorForCanNotList = 0;
        mixComments = new ArrayList<>();
        /** FILL List */
        final int size = zakaProfileComments.size() + zakaProfileCommentCan.size();
        // At most one row per item of either list. The loop stops early once the written reviews
        // run out while the adapter still wants more of them. Example: reviews dated 10 and 8,
        // orders dated 9 and 5 give rows 10, 9, 8. Order 5 is then held back until the next page
        // arrives, because it may be older than reviews not loaded yet.
        for (int i = 1; i <= size; i++) {
            /** Check IsNeedeMore Values && ADD Values In List */
            if (isNeedMoreItemsForAdapter() && cursorForCanNotList + 1 > zakaProfileComments.size()) {
                break;
            }
            addElementInList();
        }
        return mixComments;
    }

    private void addElementInList() {
        // Standard two-list merge: take from whichever list is not exhausted, otherwise take the
        // newer item, with equal dates going to the order. Each MixComment pairs the real item
        // with an empty placeholder of the other type.
        if (cursorForCanList + 1 > zakaProfileCommentCan.size()) {
            mixComments.add(new MixComment(zakaProfileComments.get(cursorForCanNotList), new ZakaProfileCommentCan()));
            cursorForCanNotList++;
        } else if (cursorForCanNotList + 1 > zakaProfileComments.size()) {
            mixComments.add(new MixComment(new ZakaProfileComment(), zakaProfileCommentCan.get(cursorForCanList)));
            cursorForCanList++;
        } else if (zakaProfileComments.get(cursorForCanNotList).getDate().after(zakaProfileCommentCan.get(cursorForCanList).getOrderDate())) {
            mixComments.add(new MixComment(zakaProfileComments.get(cursorForCanNotList), new ZakaProfileCommentCan()));
            cursorForCanNotList++;
        } else {
            mixComments.add(new MixComment(new ZakaProfileComment(), zakaProfileCommentCan.get(cursorForCanList)));
            cursorForCanList++;
        }
    }

    @Override
    public void onRestClick(Org org) {
        // Opens the restaurant screen with the org's id, name, code and work flag; the first two
        // arguments are fixed at "" and 0.
        RestrauntActivity.show(requireActivity(), "", 0, org.getId(), org.getName(), org.getCode(), org.isWork());
    }

    @Override
    public void onCommentClick(ProfileCommentCan profileCommentCan, RatingBar ratingBar, View view) {
        /** Save RatingBar */
        listRatingBar = ratingBar;
        // Remembers the row's rating bar so onStart, onResult or the add response can reset its
        // stars. The rating is truncated, so 4.5 stars are passed as 4.
        UserCommentsAddActivity.show(requireActivity(), this, profileCommentCan, (int) ratingBar.getRating(), view);
    }

    @Override
    public void onEditCommentClick(ProfileComment profileComment) {
        /** Create Dialog */
        materialDialogEdit = new MaterialDialog.Builder(requireActivity())
                .customView(createAddCommentView(profileComment.getRating(), profileComment.getText()), true)
                .negativeText(R.string.remove_comment)
                .neutralText(R.string.cancel_edit_comment)
                .positiveText(R.string.edit_comment)
                .cancelable(true)
                .cancelListener(dialog -> {
                    addCommentViewEditText = null;
                    addCommentViewRatingBar = null;
                })
                .build();

        // The customView call above ran createAddCommentView, which filled the three dialog
        // fields; the text watcher below depends on that order.
        View positiveButton = materialDialogEdit.getActionButton(DialogAction.POSITIVE);
        addCommentViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The positive button stays disabled while the trimmed text is empty; for example,
                // "   " disables it.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        });

        // Resizes the dialog so the keyboard does not cover the text field.
        materialDialogEdit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // These listeners take the button clicks. Positive and negative keep the dialog on its
        // progress child until the response handler closes it; neutral clears the fields and
        // closes the dialog.
        materialDialogEdit.setOnShowListener(dialog -> {
            materialDialogEdit.getActionButton(DialogAction.POSITIVE).setOnClickListener(v -> {
                String text = addCommentViewEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Utils.showToast(requireActivity(), getString(R.string.userAddCommentInvalidText));
                    return;
                }
                // A rating of 0 is rejected. Other ratings are truncated to int, so 2.5 is sent as
                // 2.
                if (addCommentViewRatingBar.getRating() == 0) {
                    Utils.showToast(requireActivity(), getString(R.string.userAddCommentInvalidRating));
                    return;
                }
                networkService.orgCommentEdit(profileComment.getId(), addCommentViewEditText.getText().toString().trim(), (int) addCommentViewRatingBar.getRating());
                addCommentViewViewFlipper.setDisplayedChild(VIEW_PROGRESS);
            });
            materialDialogEdit.getActionButton(DialogAction.NEUTRAL).setOnClickListener(v -> {
                addCommentViewEditText = null;
                addCommentViewRatingBar = null;
                materialDialogEdit.dismiss();
            });

            materialDialogEdit.getActionButton(DialogAction.NEGATIVE).setOnClickListener(v -> {
                // Removal is sent at once, with no extra confirmation step.
                networkService.orgCommentRemove(profileComment.getId());
                addCommentViewViewFlipper.setDisplayedChild(VIEW_PROGRESS);
            });
        });

        materialDialogEdit.show();
    }

    private View createAddCommentView(float rating, String text) {
        // Inflated with no parent because the dialog hosts the view.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.view_org_comment_add, null, false);
        addCommentViewRatingBar = view.findViewById(R.id.ratingBarCommentAdd);
        addCommentViewRatingBar.setRating(rating);

        addCommentViewEditText = view.findViewById(R.id.editTextOrgCommentAdd);
        addCommentViewEditText.setText(text);

        addCommentViewViewFlipper = view.findViewById(R.id.viewFlipperAddComment);
        return view;
    }

    private View createDoneAddCommentView() {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.view_succes_send_comment, null, false);
        AppCompatButton appCompatButton = view.findViewById(R.id.buttonDoneSendCommentGreat);

        appCompatButton.setOnClickListener(v -> {
            // Closes the success dialog through its field, which was assigned when the dialog was
            // shown.
            materialDialogDone.dismiss();
        });
        return view;
    }

    @Override
    public int getLayoutId() {
        // UserCommentsFragment_ also inflates this layout itself when the parent supplies no view.
        return R.layout.fragment_user_comments;
    }

}
