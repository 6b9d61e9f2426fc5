/*
 * Shows the dishes of one category of an organisation as a paged list and handles the cart buttons
 * on each row. loadData fetches a page through networkService, and the matching
 * OrgMenuItemListResponse is appended to the adapter along with the total. Add and remove clicks
 * send cart requests on this fragment's own bus. Their responses clear the row's progress state,
 * update the adapter's cart and repost that cart on MyApplication.BUS. Tapping a dish opens
 * DishesCarouselActivity with the items loaded so far.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveItemResponse;
import ru.cynetro.android.zakazaka.ui.constructor.ConstructorActivity;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentDishesAdapter;
import ru.cynetro.android.zakazaka.ui.restaurants.base.ParentItemListInCategoryFragment;

public class DishesInCategoryFragment extends ParentItemListInCategoryFragment implements DishesAdapter.OnItemOrderClickListener {

    public static DishesInCategoryFragment newInstance(long categoryId, String categoryTitle, String subcategoryTitle, ZakaOrg org) {
        return DishesInCategoryFragment_.builder().categoryId(categoryId).categoryTitle(categoryTitle)
                .org(org).subcategoryTitle(subcategoryTitle).build();
    }

    @Override
    protected void loadData(int pageNumber, boolean setProgressView) {
        getDishesList(pageNumber, setProgressView);
    }

    @Override
    protected ParentDishesAdapter createAdapter() {
        // The adapter gets the cart from the host listener, with this fragment as both its click
        // listener and its other callback.
        return new DishesAdapter(getCartSingletoneListener.getCartSingletone(),this, this);
    }

    private void getDishesList(int page, boolean setProgressView) {
        if (setProgressView)
            setProgressView();
        // Cart calls pass getEventBus(), but the list request passes MyApplication.BUS. The
        // category check in onEvent then drops lists that were fetched for other categories.
        networkService.getDishesList(categoryId, org.getId(), page, MyApplication.BUS);
    }

    @Subscribe
    public void onEvent(OrgMenuItemListResponse orgItemListResponse) {
        long categoryId = (Long) orgItemListResponse.getBundle();
        if (categoryId != this.categoryId) return;

        // The refresh indicator stops whether or not the response is an error.
        recyclerView.setRefreshing(false);

        // Passes onErrorHandler whether the adapter has no rows yet, so an error on the first page
        // (0 rows) is told apart from one on a later page.
        if (onErrorHandler(orgItemListResponse, adapter.getItemCount() == 0, rootView))
            return;

        setDataView();
        // The server total goes along with the rows, so the adapter receives the full count next
        // to the rows loaded so far.
        adapter.addData(orgItemListResponse.getResult().getList(),
                orgItemListResponse.getResult().getTotal());
    }

    @Override
    public void onOpenDishesCarouselClick(long itemId, ArrayList<ZakaItem> items, int totalCount) {
        // Hands the loaded items and total to the carousel, so it can keep paging from where this
        // list stopped.
        DishesCarouselActivity.show(getActivity(), org.getId(), categoryId, itemId, items,  totalCount, categoryTitle, subcategoryTitle);
    }

    @Override
    public void onAddItemToCartClick(Item item) {
        // Only a type 0 item goes to the cart directly. Other types open ConstructorActivity with
        // id, name and cost.
        if (item.getType() == 0) {
            networkService.addItemToCart(item, this.getEventBus());
        } else {
            ConstructorActivity.show(getActivity(), item.getId(), item.getName(), item.getCost());
        }
    }

    @Override
    public void onRemoveItemFromCartClick(Item item) {
        networkService.removeItemFromCart(item, this.getEventBus());
    }

    @Override
    public void onSetAmountItemClick(Item item) {

    }

    @Override
    public void onShowAlertDielogAnotherOrgs(Item item) {
        // Uses the parent's prepared dialog. The positive button goes through the adapter's
        // incItemCount instead of calling networkService here.
        showAlertDielogAnotherOrgsWithCustomCallback()
                .onPositive((dialog, which) -> {
                    ((DishesAdapter) adapter).incItemCount(item);
                })
                .show();
    }

    @Subscribe
    public void onEvent(AddItemResponse addItemResponse) {
        Item item = (Item) addItemResponse.getBundle();
        // The row leaves the progress list before the error check, so it is usable again whether
        // the request failed or not.
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(addItemResponse, false, rootView))
            return;

        // The adapter gets the returned cart first, and only then is the cart posted on the
        // app-wide bus.
        adapter.setCart(addItemResponse.getResult());
        MyApplication.BUS.post(addItemResponse.getResult());
    }

    @Subscribe
    public void onEvent(RemoveItemResponse removeItemResponse) {
        Item item = (Item) removeItemResponse.getBundle();
        // As with adding, the row leaves the progress list before the error check, so a failed
        // removal does not leave it stuck.
        adapter.removeItemFromProgressList(item);

        if (onErrorHandler(removeItemResponse, false, rootView))
            return;

        adapter.setCart(removeItemResponse.getResult());
        MyApplication.BUS.post(removeItemResponse.getResult());
    }

}
