/*
 * Base fragment that lists one category's dishes in a two-column grid with endless paging.
 * initRecyclerView styles the list, gets the subclass's adapter and starts the first load. After
 * that, loadNextPage asks for the next page starting at the loaded count, and retry reloads from
 * zero. The host activity must supply the cart, and the fragment itself implements the adapter's
 * carousel-open callback.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.ui.GetCartSingletone;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.GridDividerDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;

public abstract class ParentItemListInCategoryFragment extends ParentListProgressFragment
        implements ParentDishesAdapter.OnOpenDishesCarouselClickListener {
    protected View rootView;
    protected long categoryId;
    protected String categoryTitle;
    protected String subcategoryTitle;
    protected ParentDishesAdapter adapter;

    protected GetCartSingletone getCartSingletoneListener;
    protected ZakaOrg org;

    @Override
    protected EventBus createEventBus() {
        // Each list fragment gets its own bus.
        return new EventBus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement GetCartSingletone; otherwise attaching fails with a
            // ClassCastException.
            getCartSingletoneListener = (GetCartSingletone) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetCartSingltone");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dishes_in_category;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on return so that cart changes made elsewhere show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(
                R.string.itemListEmptyTitle,
                R.string.itemListEmptyMessage,
                R.drawable.empty_list);
    }

    @Override
    protected void initRecyclerView() {
        // Padding is removed, and a divider decoration for two columns draws the gaps, matching
        // the layout manager's span count.
        recyclerView.setBackgroundColor(getActivity().getResources().getColor(R.color.card_background));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity(), 2));
        recyclerView.setProgressView(R.layout.item_progress_view);

        // The adapter must exist before loadData runs, because paging and
        // isNeedMoreItemsForAdapter read it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // First page, at offset 0, with isRetry set.
        loadData(0, true);
    }

    protected abstract ParentDishesAdapter createAdapter();

    protected abstract void loadData(int offset, boolean isRetry);

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return adapter.isNeedMoreItems();
    }

    @Override
    public void loadNextPage() {
        // The loaded count becomes the next offset: with 20 rows, the request starts at 20.
        loadData(adapter.getItemCount(), false);
    }

    @Override
    protected void onButtonRetryClick() {
        loadData(0, true);
    }

    /**
     * Returns an unbuilt builder with no button callbacks, so callers attach their own. Back and
     * outside taps cannot dismiss it, so the user must answer yes or no.
     */
    protected MaterialDialog.Builder showAlertDielogAnotherOrgsWithCustomCallback() {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(R.string.itemListAlertOtherOrgMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false);
    }
}
