/*
 * Shows paged menu-item search results for the current query held by the parent
 * RestrauntsListFragment. Each page is requested with the adapter's current item count as the
 * offset, and the response handler either replaces the adapter's data (offset 0) or appends to it.
 * loadNextPage and the retry button both go through getFoodList, and the retry button shows the
 * full progress view only when nothing is loaded yet. Tapping a dish opens a carousel of the
 * loaded dishes.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemsListSearchResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.search.adapters.FoodSearchAdapter;

public class FoodSearchFragment extends ParentListProgressFragment implements FoodSearchAdapter.OnFoodClickListener {

    /**
     * Bound by the subclass and used as the anchor view for error handling.
     */
    protected View rootView;

    private FoodSearchAdapter foodSearchAdapter;

    public static FoodSearchFragment newInstance() {
        return FoodSearchFragment_.builder().build();
    }

    protected void init() {
        setDataView();
    }

    @Override
    protected void initRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        foodSearchAdapter = new FoodSearchAdapter(this);

        recyclerView.setAdapter(foodSearchAdapter);
        recyclerView.setPadding(0, 0, 0, 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    /**
     * The progress view is optional, so later pages can load without replacing the visible list.
     */
    private void getFoodList(int offset, boolean showProgressBar) {
        if (showProgressBar) {
            setProgressView();
        }
        // The parent fragment must be a RestrauntsListFragment; the cast fails otherwise.
        networkService.searchMenuItemList(offset, ((RestrauntsListFragment) getParentFragment()).getNowSearch());
    }


    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.searchEmptyTitle, R.string.searchEmptyFoodMessage, R.drawable.empty_food);
    }


    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return foodSearchAdapter.isNeedMoreItems();
    }


    @Subscribe
    public void onEvent(final MenuItemsListSearchResponse response) {

        recyclerView.setRefreshing(false);

        int offset = (Integer) response.getBundle();
        // Unlike the combined search, the first-page flag here comes from whether the adapter is
        // still empty, not from the offset.
        if (onErrorHandler(response, foodSearchAdapter.getItemCount() == 0, rootView)) {
            return;
        }

        // Offset 0 replaces the list; any other offset appends, and both pass the server's total.
        if (offset == 0) {
            foodSearchAdapter.setData(response.getResult().getList(), response.getResult().getTotal());
        } else {
            foodSearchAdapter.addData(response.getResult().getList(), response.getResult().getTotal());
        }

        setDataView();

    }

    @Override
    public void loadNextPage() {
        // Example: with 20 dishes loaded, the next request asks for offset 20.
        getFoodList(foodSearchAdapter.getItemCount(), false);
    }


    @Override
    protected void onButtonRetryClick() {
        // Retries from the current item count, with the progress view only when the list is empty.
        getFoodList(foodSearchAdapter.getItemCount(), foodSearchAdapter.getItemCount() == 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_food_search;
    }

    @Override
    public void onFoodClick(Item food) {
        // The carousel gets every dish loaded so far, with the tapped dish's id and a title built
        // from the query.
        SearchCarouselActivity.show(getActivity(), food.getId(), foodSearchAdapter.getItemsFood(), getString(R.string.searchTitle) +
                ": '" + ((RestrauntsListFragment) getParentFragment()).getNowSearch() + "'", true);
    }
}
