/*
 * Shows one customer's profile together with a paged list of their comments. init requests the
 * customer detail and the first comment page, and the replies arrive as event-bus events. Their
 * handlers fill the adapter and flip the ViewFlipper between progress (child 0), content (1) and
 * error (2). The EndlessRecyclerView pulls further pages through shouldLoad and loadNextPage, and
 * each reply carries its request offset back to decide between a full error screen and a snackbar.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CustomerCommentsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CustomerDetailResponse;
import ru.cynetro.android.zakazaka.ui.ParentCartActivity;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.utils.Utils;

public class UserProfileActivity extends ParentCartActivity implements EndlessRecyclerView.Pager {

	public static void show(Context context, long userId) {
		showWithAnimation(context, UserProfileActivity_.intent(context).userId(userId).get());
	}

	protected long userId;

	protected Toolbar toolbar;

	protected View rootView;

	protected ViewFlipper viewFlipper;

	protected EndlessRecyclerView recyclerViewUserProfile;

	private UserProfileAdapter userProfileAdapter;

	protected void init() {
		initToolbar();
		initRecyclerView();
	}

	private void initToolbar(){
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		setTitle(getResources().getString(R.string.user_profile));
	}

	private void initRecyclerView() {
		View emptyView = findViewById(android.R.id.empty);
		recyclerViewUserProfile.setEmptyView(emptyView);
		recyclerViewUserProfile.setPager(this);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerViewUserProfile.setLayoutManager(linearLayoutManager);
		recyclerViewUserProfile.setItemAnimator(new DefaultItemAnimator());
		recyclerViewUserProfile.setProgressView(R.layout.item_progress_view);

		userProfileAdapter = new UserProfileAdapter();
		recyclerViewUserProfile.setAdapter(userProfileAdapter);

		// Both requests start together; offset 0 marks the comment request as the first page, so
		// its failure shows the full error view.
		networkService.customerDetail(userId);
		getCommentList(0, true);
	}

	private void getCommentList(int offset, boolean isProgress) {
		if (isProgress) {
			setProgressView();
		}
		networkService.customerComments(userId, offset);
	}

	@Override
	public boolean shouldLoad() {
		// Paging is allowed only when no refresh is running and the adapter reports that it needs
		// more items.
		return !recyclerViewUserProfile.isRefreshing() && userProfileAdapter.isNeedMoreItems();
	}

	@Override
	public void loadNextPage() {
		// The next offset is the number of comments loaded, without the adapter's two header rows.
		// With 20 comments the request asks for offset 20, and the reply carrying 20 in its bundle
		// goes to addData.
		getCommentList(userProfileAdapter.getCommentList().size(), false);
	}

	@Subscribe
	public void onEvent(CustomerDetailResponse customerDetailResponse){
		// Only status 1 counts as failure here, and it always shows the full error view because
		// this reply has no paging offset.
		if (customerDetailResponse.getStatus() == 1) {
			setErrorView();
			return;
		}

		if (!TextUtils.isEmpty(customerDetailResponse.getCustomerDetail().getName())) {
			setTitle(customerDetailResponse.getCustomerDetail().getName());
		}

		userProfileAdapter.setUserData(customerDetailResponse.getCustomerDetail());

		// Content is shown only once the adapter already holds a comment list, so whichever of the
		// two replies arrives second reveals the screen.
		if (userProfileAdapter.getCommentList() != null) {
			setDataView();
		}
	}

	@Subscribe
	public void onEvent(CustomerCommentsResponse customerCommentsResponse) {
		// The refresh indicator is cleared before the error check, so a failed page still stops
		// it.
		recyclerViewUserProfile.setRefreshing(false);

		// The bundle holds the offset the request was made with. A failed first page hides
		// everything behind the error view, while a failed later page keeps the list and shows a
		// snackbar.
		int offset = (Integer) customerCommentsResponse.getBundle();
		boolean isError = offset == 0;
		if (onErrorHandler(customerCommentsResponse, isError, rootView)) {
			return;
		}

		// A first page replaces the adapter contents and later pages append; both pass the
		// reported total to the adapter.
		if (offset == 0) {
			userProfileAdapter.setData(customerCommentsResponse.getResult().getList(), customerCommentsResponse.getResult().getTotal());
		} else {
			userProfileAdapter.addData(customerCommentsResponse.getResult().getList(), customerCommentsResponse.getResult().getTotal());
		}

		if (userProfileAdapter.getBadgeList() != null){
			setDataView();
		}
	}

	/**
	 * Returns true on any non-zero status so the caller stops. isError chooses the full-screen
	 * error view over a snackbar with the response description.
	 */
	protected boolean onErrorHandler(BaseResponse response, boolean isError, View rootView) {
		if (response.getStatus() != 0) {
			if (isError) {
				setErrorView();
			} else {
				Utils.showShackbar(this, response.getDescription(), rootView);
			}
			return true;
		}
		return false;
	}

	protected void onButtonRetryClick() {
		networkService.customerDetail(userId);
		getCommentList(0, true);
	}

	/**
	 * Each of these setters changes the displayed child only when it differs, so repeated calls
	 * leave the flipper as it is.
	 */
	protected void setDataView() {
		if (viewFlipper.getDisplayedChild() != 1) {
			viewFlipper.setDisplayedChild(1);
		}
	}

	protected void setProgressView() {
		if (viewFlipper.getDisplayedChild() != 0) {
			viewFlipper.setDisplayedChild(0);
		}
	}

	protected void setErrorView() {
		if (viewFlipper.getDisplayedChild() != 2) {
			viewFlipper.setDisplayedChild(2);
		}
	}

}
