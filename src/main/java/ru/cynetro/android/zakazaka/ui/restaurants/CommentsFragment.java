/*
 * Lists one organisation's comments with endless paging. initRecyclerView installs a
 * CommentsAdapter and requests the first page, loadNextPage asks for the next one using the loaded
 * count as offset, and each OrgCommentsListResponse arriving on the event bus in onEvent is
 * appended to the adapter. The hosting Context must implement OnCommentsCountUpdateListener, which
 * hears the total when the first non-empty page arrives.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentsListResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;

@EFragment()
public class CommentsFragment extends ParentListProgressFragment {

    /**
     * Fragment arguments are filled into these fields by CommentsFragment_, so instances should
     * come from newInstance.
     */
    @FragmentArg
    protected long orgId;

    @FragmentArg
    protected String orgName;

    @FragmentArg
    protected String orgImage;

    private CommentsAdapter commentsAdapter;

    private OnCommentsCountUpdateListener onCommentsCountUpdateListener;

    public static CommentsFragment newInstance(long orgId, String orgName, String orgImage) {
        return CommentsFragment_.builder()
                .orgId(orgId)
                .orgName(orgName)
                .orgImage(orgImage)
                .build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_restraunt_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    protected void onButtonRetryClick() {
        // Retries from offset 0 with the progress view shown.
        getCommentsList(0, true);
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.commentFragmentNoComment, R.string.commentsFragmentNoCommentDescription, R.drawable.empty_comments);
    }

    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        commentsAdapter = new CommentsAdapter(orgName, orgImage);
        recyclerView.setAdapter(commentsAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
        getCommentsList(0, true);
    }

    /**
     * Offset is the number of comments already loaded; the page comes back asynchronously through
     * onEvent, not as a return value.
     */
    private void getCommentsList(int offset, boolean showProgress) {
        if (showProgress) {
            setProgressView();
        }
        networkService.getOrgCommentsList(orgId, offset);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return commentsAdapter.isNeedMoreItems();
    }

    @Override
    public void loadNextPage() {
        // With 20 comments loaded this requests offset 20, without the progress view so the list
        // stays visible.
        getCommentsList(commentsAdapter.getItemCount(), false);
    }

    @Subscribe
    public void onEvent(OrgCommentsListResponse response) {
        // Stops the refresh indicator whatever the outcome.
        recyclerView.setRefreshing(false);
        // Tells the handler whether the list is still empty; when it returns true the response is
        // not appended.
        if (onErrorHandler(response, commentsAdapter.getItemCount() == 0)) return;
        // Only while nothing is loaded and the total is positive, so the host hears the count when
        // the list is first filled, not on later pages.
        if (commentsAdapter.getItemCount() == 0 && response.getResult().getTotal() > 0) {
            onCommentsCountUpdateListener.onCommentsCountUpdated(response.getResult().getTotal());
        }
        setDataView();
        // Each response's total replaces the adapter's, which drives whether more pages are
        // requested.
        commentsAdapter.addData(response.getResult().getList(), response.getResult().getTotal());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a clear message instead of later, when onEvent calls the
        // listener.
        try {
            onCommentsCountUpdateListener = (OnCommentsCountUpdateListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCommentsCountUpdateListener");
        }
    }

    public interface OnCommentsCountUpdateListener {
        void onCommentsCountUpdated(int commentsCount);
    }
}
