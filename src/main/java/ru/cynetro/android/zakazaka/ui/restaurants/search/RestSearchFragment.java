/*
 * Shows organization search results in a paged list, inside a parent fragment that supplies the
 * current query. Requests go through networkService.searchOrgList with an item offset. The
 * matching OrgsListSearchResponse arrives through the event bus in onEvent, which replaces the
 * adapter data for offset 0 and appends it otherwise. Paging asks for the next page at the
 * adapter's current item count, and the retry button restarts from offset 0 with a progress view.
 * Tapping an organization opens RestrauntActivity for it.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListSearchResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.search.adapters.RestSearchAdapter;

public class RestSearchFragment extends ParentListProgressFragment implements RestSearchAdapter.OnOrgClickListener {

    private RestSearchAdapter restSearchAdapter;

    protected View rootView;

    public static RestSearchFragment newInstance(){
        // Returns the RestSearchFragment_ subclass, which is what binds rootView, networkService
        // and the retry button.
        return RestSearchFragment_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    protected void init() {
        setDataView();
    }


    @Override
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        restSearchAdapter = new RestSearchAdapter(this);
        recyclerView.setAdapter(restSearchAdapter);
        recyclerView.setPadding(0,0,0,0);
    }


    private void getRestrauntsList(int offset, boolean isShowProgress){
        if (isShowProgress) setProgressView();
        // Requires the parent fragment to be a RestrauntsListFragment, because the query text is
        // read from it; any other parent fails the cast.
        networkService.searchOrgList(offset, ((RestrauntsListFragment)getParentFragment()).getNowSearch());
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.searchEmptyTitle, R.string.searchEmptyRestMessage, R.drawable.stub_internet_error);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return restSearchAdapter.isNeedMoreItems();
    }

    @Subscribe
    public void onEvent(OrgsListSearchResponse event){
        recyclerView.setRefreshing(false);
        // The response bundle carries back the offset of the request, so offset 0 marks a fresh
        // search rather than a further page.
        int offset = (Integer) event.getBundle();

        // When onErrorHandler returns true the adapter is left unchanged; the flag tells it
        // whether the failed request was for the first page.
        if (onErrorHandler(event, offset == 0, rootView)) return;

        if (offset == 0) {
            restSearchAdapter.setData(event.getResult().getList(), event.getResult().getTotal());
        } else {
            restSearchAdapter.addData(event.getResult().getList(), event.getResult().getTotal());
        }

        setDataView();
    }


    @Override
    public void loadNextPage() {
        // Example: with 20 items loaded the next request uses offset 20, continuing right after
        // the last item shown.
        getRestrauntsList(restSearchAdapter.getItemCount(), false);
    }


    @Override
    protected void onButtonRetryClick() {
        getRestrauntsList(0, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rest_search;
    }

    @Override
    public void onOrgClick(Org org) {
        RestrauntActivity.show(getActivity(), "",0, org.getId(), org.getName(), org.getCode(),org.isWork());
    }
}
