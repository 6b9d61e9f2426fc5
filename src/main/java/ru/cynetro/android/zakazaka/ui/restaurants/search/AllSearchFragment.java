/*
 * Shows one combined page of search results, menu items and organizations, for the current query
 * held by the parent RestrauntsListFragment. A retry sends both searches at offset 0, and the two
 * response handlers fill their half of AllSearchAdapter independently, each keeping at most
 * NUMBER_OF_ELEMENTS entries. Paging is disabled: loadNextPage does nothing and only first-page
 * responses change the adapter. Tapping a dish opens a carousel of all dishes in the adapter;
 * tapping an organization opens its restaurant screen.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemsListSearchResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListSearchResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.search.adapters.AllSearchAdapter;

public class AllSearchFragment extends ParentListProgressFragment implements AllSearchAdapter.OnFoodClickListener,
        AllSearchAdapter.OnOrgClickListener {

    /**
     * Cap on the number of dishes and on the number of organizations kept from a first-page
     * response.
     */
    public static final int NUMBER_OF_ELEMENTS = 15;
    /**
     * Bound by the subclass in onViewChanged and used as the anchor view for error handling.
     */
    protected View rootView;

    private AllSearchAdapter allSearchAdapter;

    public static AllSearchFragment newInstance() {
        return AllSearchFragment_.builder().build();
    }

    /**
     * Called from AllSearchFragment_.onViewChanged once the views are bound.
     */
    protected void init() {
        setDataView();
    }

    @Override
    protected void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);
        // Sets up the recycler view's layout manager, progress row, dividers and adapter, with no
        // padding.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // This fragment is passed twice, as the dish click listener and as the organization click
        // listener.
        allSearchAdapter = new AllSearchAdapter(this, this);

        recyclerView.setAdapter(allSearchAdapter);

        recyclerView.setPadding(0, 0, 0, 0);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    private void getSearchObject(boolean showProgressBar) {
        if (showProgressBar) {
            setProgressView();
        }

        // The parent fragment must be a RestrauntsListFragment; any other parent fails the cast
        // here.
        networkService.searchMenuItemList(0, ((RestrauntsListFragment) getParentFragment()).getNowSearch());
        networkService.searchOrgList(0, ((RestrauntsListFragment) getParentFragment()).getNowSearch());
    }


    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.searchEmptyTitle, R.string.searchEmptyFoodAndRestMessage, R.drawable.stub_internet_error);
    }

    @Override
    public void loadNextPage() {
        //серчбар в котором множество результатов например блюд и ресторанов тут не работает
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return allSearchAdapter.isNeedMoreItems();
    }


    @Subscribe
    public void onEvent(final MenuItemsListSearchResponse response) {

        // Ends the refresh indicator before any result handling, including the error path.
        recyclerView.setRefreshing(false);

        // The bundle holds the request offset as an Integer; here it is 0 for requests from
        // getSearchObject.
        int offset = (Integer) response.getBundle();
        // The handler is told whether this response is for the first page.
        if (onErrorHandler(response, offset == 0, rootView)) {
            return;
        }

        // Responses for other offsets leave the adapter unchanged and only refresh the view state
        // below.
        if (offset == 0) {
            // Example: 40 dishes returned means the first 15 are copied and 15 is passed as the
            // total; 12 dishes means the list goes in as is with the server's total.
            if(response.getResult().getList().size() > NUMBER_OF_ELEMENTS){
                ArrayList<ZakaItem> list = new ArrayList<>();
                for(int i = 0; i <= NUMBER_OF_ELEMENTS - 1; i++){
                    list.add(response.getResult().getList().get(i));
                }
                allSearchAdapter.setFoodData(list, NUMBER_OF_ELEMENTS);
            } else {
                allSearchAdapter.setFoodData((ArrayList<ZakaItem>) response.getResult().getList(), response.getResult().getTotal());
            }

        }



        // Runs after each response that passed the error check, for any offset.
        setDataView();

    }


    @Subscribe
    public void onEvent(final OrgsListSearchResponse response) {

        recyclerView.setRefreshing(false);

        // Same flow as the dish handler, applied to the organization half of the adapter.
        int offset = (Integer) response.getBundle();
        if (onErrorHandler(response, offset == 0, rootView)) {
            return;
        }

        if (offset == 0) {
            if(response.getResult().getList().size() > NUMBER_OF_ELEMENTS){
                List<Org> list = new ArrayList<>();
                for(int i = 0; i <= NUMBER_OF_ELEMENTS - 1; i++){
                    list.add(response.getResult().getList().get(i));
                }
                allSearchAdapter.setOrgData(list, NUMBER_OF_ELEMENTS);
            } else {
                allSearchAdapter.setOrgData(response.getResult().getList(), response.getResult().getTotal());
            }
        }

        setDataView();

    }


    @Override
    protected void onButtonRetryClick() {
        // Re-sends both searches and shows the progress view while they load.
        getSearchObject(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_search;
    }

    @Override
    public void onFoodClick(Item food) {
        // The carousel gets every dish currently in the adapter, with the tapped dish's id and a
        // title built from the current query.
        SearchCarouselActivity.show(getActivity(), food.getId(), allSearchAdapter.getItemsFood(), getString(R.string.searchTitle) +
                ": '" + ((RestrauntsListFragment) getParentFragment()).getNowSearch() + "'", true);
    }

    @Override
    public void onOrgClick(Org org) {
        // Opens the restaurant screen with the organization's id, name, code and working flag.
        RestrauntActivity.show(getActivity(), "", 0, org.getId(), org.getName(), org.getCode(), org.isWork());
    }
}
