/*
 * Lists restaurants for the score screen, page by page. init and retry request the first page at
 * offset 0 with the progress view, while loadNextPage requests from the adapter's current item
 * count without it. Each result comes back as a ScoreRestrauntsResponse event. onEvent uses the
 * Integer carried in the response bundle to choose between replacing and appending adapter data.
 * Restaurant taps open RestrauntActivity; the geolocation callbacks either store a close choice or
 * open the system location settings.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.ScoreRestrauntsResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListAdapter;

public class ScoreRestrauntsFragment extends ParentListProgressFragment implements RestrauntsListAdapter.OnRestrauntClickListener {

    private RestrauntsListAdapter adapter;

    public static ScoreRestrauntsFragment newInstance() {
        return ScoreRestrauntsFragment_.builder().build();
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.restrauntsEmptyTitle, R.string.restrauntsEmptyListMessage, R.drawable.empty_org_list);
    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing between cards comes from a dimension resource, converted to pixels.
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        recyclerView.setProgressView(R.layout.item_progress_view);
        adapter = new RestrauntsListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    protected void init() {
        // Called from the subclass's onViewChanged, so the first page is requested again each time
        // the view is created.
        getRestrauntsList(0, true);
    }

    @Override
    protected void onButtonRetryClick() {
        getRestrauntsList(0, true);
    }

    private void getRestrauntsList(int offset, boolean showProgressView) {
        if (showProgressView) {
            setProgressView();
        }
        // The result is delivered asynchronously to onEvent; nothing is returned here.
        networkService.scoreRestraunts(offset);
    }

    @Subscribe
    public void onEvent(ScoreRestrauntsResponse response) {
        recyclerView.setRefreshing(false);
        // Unboxing throws if the bundle is null or is not an Integer.
        int reason = (Integer) response.getBundle();
        // a zero offset means the first page, so the list is replaced instead of extended
        boolean isNewOrderList = reason == 0;
        // The handler is told whether this response was meant to replace the list.
        if (onErrorHandler(response, isNewOrderList, rootView)) {
            return;
        }
        if (isNewOrderList) {
            adapter.setData(response.getResult().getList(), response.getResult().getTotal());
        } else {
            adapter.addData(response.getResult().getList(), response.getResult().getTotal());
        }
        setDataView();
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return adapter.isNeedMoreItems();
    }

    @Override
    public void loadNextPage() {
        // The next offset equals the number of items already loaded; with 20 items shown, the
        // request asks for offset 20. No progress view is shown, so the current list stays
        // visible.
        getRestrauntsList(adapter.getItemCount(), false);
    }

    @Override
    public void onRestrauntClick(Org rest) {
        // An empty string and 0 fill the first two parameters; the rest come from the tapped
        // organisation.
        RestrauntActivity.show(getActivity(),
                "",
                0,
                rest.getId(),
                rest.getName(),
                rest.getCode(),
                rest.isWork());
    }

    @Override
    public void hideGeolocationItem() {
        // Stores the string "button_close" through the user info object returned by
        // networkService.
        networkService.getUserInfo().saveShowGeolocationItem("button_close");
    }

    @Override
    public void goOnGeolocation() {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onRemoveRestrauntClick(Org org) {
        //не реализуется
    }

    @Override
    public void onRestoreRestrauntClick(Org org) {
        //не реализуется
    }

    /**
     * Assigned by the subclass's onViewChanged and cleared in its onDestroyView.
     */
    protected View rootView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score_restraunts_list;
    }

}
