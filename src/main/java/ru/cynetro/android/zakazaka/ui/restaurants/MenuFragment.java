/*
 * Shows one organisation's menu as an expandable list of categories and, on a second page of
 * viewFlipperOrgMenu, paged results of a text search over its menu items. init sets up both lists
 * once the views are bound. Search pages are requested through networkService with an offset. The
 * answers arrive as MenuItemsListSearchResponse events, which fill or extend the search adapter
 * and switch viewFlipper between its results, empty and error pages. Category, promo and bonus
 * clicks open other screens only while the organisation accepts orders, and show a snackbar
 * otherwise. The host activity is cast both to RestrauntActivity and to
 * FoodSearchAdapter.OnInfoClickListener, so it must implement both.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemsListSearchResponse;
import ru.cynetro.android.zakazaka.ui.ParentFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.DividerItemDecoration;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.promo.PromoListActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.itemslist.CategoriesActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.scoreitems.BonusListActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.search.SearchCarouselActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.search.adapters.FoodSearchAdapter;
import ru.cynetro.android.zakazaka.utils.Utils;

public class MenuFragment extends ParentFragment implements MenuAdapter.OnCategoryClickListener, FoodSearchAdapter.OnFoodClickListener, EndlessRecyclerView.Pager {

    /**
     * Child indices of viewFlipperOrgMenu: 0 is the category menu and 1 is the search results;
     * setMenuView and onEvent switch between them.
     */
    public static final int VIEW_SEARCH = 1;
    public static final int VIEW_MENU = 0;

    protected ViewFlipper viewFlipperOrgMenu;

    protected ViewFlipper viewFlipper;

    protected EndlessRecyclerView recyclerView;

    protected RecyclerView recyclerViewMenu;

    protected ZakaOrgDetail org;

    private RecyclerViewExpandableItemManager recyclerViewExpandableItemManager;
    private RecyclerView.Adapter wrappedAdapter;

    private MenuAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FoodSearchAdapter foodSearchAdapter;

    /**
     * org travels as a parcelable fragment argument, so the framework keeps it when it recreates
     * the fragment.
     */
    public static MenuFragment newInstance(ZakaOrgDetail org) {
        return MenuFragment_.builder().org(org).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    void init() {
        // On viewFlipper, page 0 is the results list, 1 the empty-result page and 2 the
        // request-error page, as onEvent selects them.
        viewFlipper.setDisplayedChild(0);
        adapter = new MenuAdapter(getActivity(), org, this, (RestrauntActivity) getActivity());
        layoutManager = new LinearLayoutManager(getActivity());

        // Passing null means no saved expand/collapse state is restored, so every group starts
        // collapsed.
        recyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        wrappedAdapter = recyclerViewExpandableItemManager.createWrappedAdapter(adapter);

        recyclerViewMenu.setLayoutManager(layoutManager);
        recyclerViewMenu.setAdapter(wrappedAdapter);
        recyclerViewMenu.setHasFixedSize(false);

        recyclerViewExpandableItemManager.attachRecyclerView(recyclerViewMenu);

        // scroll so that the last child of the expanded group becomes visible
        recyclerViewExpandableItemManager.setOnGroupExpandListener((groupPosition, fromUser, payload) -> {
            // The loop counts adapter rows: each earlier group adds one header row, plus its
            // children when it is expanded. For example, group 0 is expanded with 3 children,
            // group 1 is collapsed, and group 2 with 4 children is being expanded: the loop gives
            // 1+3+1 = 5, and adding 4 gives 9, the row of group 2's last child.
            int scrollPosition = 0;
            for (int i = 0; i < groupPosition; i++) {
                scrollPosition++;
                if (recyclerViewExpandableItemManager.isGroupExpanded(i))
                    scrollPosition += adapter.getChildCount(i);
            }
            scrollPosition += adapter.getChildCount(groupPosition);
            recyclerViewMenu.scrollToPosition(scrollPosition);
        });

        // инициализация поиска
        foodSearchAdapter = new FoodSearchAdapter(this, (FoodSearchAdapter.OnInfoClickListener) getActivity() , org);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setAdapter(foodSearchAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * The query is the activity's current search text. The reply arrives later in onEvent, which
     * reads this offset back from the response bundle to choose between replacing and appending.
     */
    private void getFoodList(final int offset) {
        networkService.searchMenuItemList(offset, ((RestrauntActivity) getActivity()).getNowSearch() , org.getId());
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in this order: the expandable manager is released first, then the adapter
        // is detached from the RecyclerView, and finally the wrapped adapter chain is released.
        // Nulling the fields drops the fragment's references to the old view hierarchy.
        if (recyclerViewExpandableItemManager != null) {
            recyclerViewExpandableItemManager.release();
            recyclerViewExpandableItemManager = null;
        }

        if (recyclerViewMenu != null) {
            recyclerViewMenu.setItemAnimator(null);
            recyclerViewMenu.setAdapter(null);
            recyclerViewMenu = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onCategoryClick(long id) {
        // This guard is shared by all three click handlers: navigation happens only while the
        // organisation accepts orders.
        if (org.isOrderNow()) {
            CategoriesActivity.show(getActivity(), org.getName(), id, (ArrayList) org.getCategories(), org);
        } else {
            Utils.showDisableOrderSnackbar(viewFlipperOrgMenu);
        }
    }

    @Override
    public void onPromoClick() {
        if (org.isOrderNow()) {
            PromoListActivity.show(getActivity(), org.getId(), org.getName());
        } else {
            Utils.showDisableOrderSnackbar(viewFlipperOrgMenu);
        }
    }

    @Override
    public void onBonusClick() {
        if (org.isOrderNow()) {
            BonusListActivity.show(getActivity(), org);
        } else {
            Utils.showDisableOrderSnackbar(viewFlipperOrgMenu);
        }
    }

    // по клику для поиска
    @Override
    public void onFoodClick(Item item) {
        // Passes the clicked id together with all results loaded so far. The title reads as the
        // search title string followed by the quoted query, for example Search: 'soup'.
        SearchCarouselActivity.show(getActivity(), item.getId() , foodSearchAdapter.getItemsFood(), getString(R.string.searchTitle) + ": '" + ((RestrauntActivity) getActivity()).getNowSearch() + "'", false);
    }

    protected void retry() {
        // Offset 0 makes onEvent treat the reply as a first page, so it replaces the adapter data
        // instead of appending to it.
        getFoodList(0);
    }

    @Subscribe
    public void onEvent(MenuItemsListSearchResponse response) {
        // Clearing the refreshing flag is what lets shouldLoad allow the next page request.
        recyclerView.setRefreshing(false);
        int offset = (Integer) response.getBundle();
        // все ок
        if (response.getStatus() == 0) {
            // Status 0 is success. A first page either shows the empty page or replaces the data;
            // any later page is appended together with the new total.
            if (offset == 0) {
                // воще пусто!
                if (response.getResult().getList().size() == 0) {
                    if (viewFlipper.getDisplayedChild() != 1) {
                        viewFlipper.setDisplayedChild(1);
                    }
                } else {
                    foodSearchAdapter.setData(response.getResult().getList(), response.getResult().getTotal());
                    if (viewFlipper.getDisplayedChild() != 0) {
                        viewFlipper.setDisplayedChild(0);
                    }
                }
            } else {
                foodSearchAdapter.addData(response.getResult().getList(), response.getResult().getTotal());
            }
        } else if (response.getStatus() == 1) {
            // переводим вид с прогресса в показ ошибки хттп запроса
            if (viewFlipper.getDisplayedChild() != 2) {
                viewFlipper.setDisplayedChild(2);
            }
        }

        // Runs for every response status. While a query is non-empty, the organisation flipper is
        // kept on the search page.
        if (((RestrauntActivity) getActivity()).getNowSearch().length() > 0 && viewFlipperOrgMenu.getDisplayedChild() != 1) {
            viewFlipperOrgMenu.setDisplayedChild(1);
        }
    }


    public void setMenuView() {
        viewFlipperOrgMenu.setDisplayedChild(VIEW_MENU);
    }

    @Override
    public boolean shouldLoad() {
        // Blocks a new request while one is still refreshing, so pages are not requested twice.
        return !recyclerView.isRefreshing() && isNeedMoreItemsForAdapter();
    }

    @Override
    public void loadNextPage() {
        // The offset is one less than the adapter's item count; for example, 21 rows give offset
        // 20.
        getFoodList(foodSearchAdapter.getItemCount() - 1);
    }

    public boolean isNeedMoreItemsForAdapter() {
        return foodSearchAdapter.isNeedMoreItems();
    }
}
