/*
 * Loads the addon groups for the item being set up and shows them through ConstructorAdapter. init
 * requests the ingredients for the item id taken from the host activity's intent. The reply
 * arrives as a MenuItemIngredientsResponse and either switches to the error view or feeds the
 * adapter. The host activity looks this fragment up by TAG and reads the current selection and
 * addon total through the two delegating getters.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaIngredient;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemIngredientsResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.utils.Utils;

public class ConstructorFragment extends ParentListProgressFragment {

    public static final String TAG = "ConstructorFragment";
    protected View rootView;
    private ConstructorAdapter constructorAdapter;
    private List<ZakaIngredient> zakaIngredientsList = new ArrayList<>();
    private long extraItemID;

    void init() {
        // Uses the same key as ConstructorActivity_.EXTRA_ITEM_ID_EXTRA; -1 is used when the
        // intent carries no id.
        extraItemID = getActivity().getIntent().getLongExtra("extraItemID", -1L);
        networkService.getItemIngredients(extraItemID);
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        // Paging is off for this list, and loadNextPage does nothing.
        return false;
    }

    @Override
    public void loadNextPage() {
        // Empty
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.errorViewInternetErrorTitle,
                R.string.errorViewInternetErrorDescription,
                R.drawable.empty_list);
    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        recyclerView.setProgressView(R.layout.item_progress_view);
        recyclerView.setRefreshing(false);
        // The host activity is cast to the listener, so this fragment can only be hosted by an
        // activity implementing OnAddonClickListener, such as ConstructorActivity.
        constructorAdapter = new ConstructorAdapter((ConstructorAdapter.OnAddonClickListener) getActivity());
        recyclerView.setAdapter(constructorAdapter);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    /**
     * Both getters need initRecyclerView to have run, since the adapter is created there.
     */
    public ArrayList<Long> getAddonChoiceList() {
        return constructorAdapter.getAddonChoiceList();
    }

    public int getAddonPrice() {
        return constructorAdapter.getAddonPrice();
    }

    @Override
    protected void onButtonRetryClick() {
        // Retries with the id saved by init.
        networkService.getItemIngredients(extraItemID);
    }

    @Subscribe
    public void onEvent(MenuItemIngredientsResponse response) {
        // Status 1 counts as failure and shows the response's description, while any other status
        // counts as success. Results are appended to the kept list, and the whole list goes to
        // setData, which also triggers a price update in the activity.
        if (response.getStatus() == 1) {
            Utils.showShackbar(getActivity(), response.getDescription(), rootView);
            setErrorView();
        } else {
            zakaIngredientsList.addAll(response.getResult());
            constructorAdapter.setData(zakaIngredientsList);
            setDataView();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_constructor;
    }
}
