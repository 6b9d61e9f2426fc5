/*
 * Shows a paged list of past orders, fetched through networkService.profileOrders, in an
 * expandable RecyclerView, and shows an empty-state screen when the list has no groups. init()
 * fills the empty view, builds the list and requests page 0. Results arrive as a
 * ProfileOrdersResponse in an @Subscribe handler, which fills OrdersAdapter and switches between
 * the list and the empty view. Adapter callbacks either open a restaurant screen or start a
 * reorder. A reorder shows a blocking progress dialog until a ReorderResponse arrives, then opens
 * the screen of the last organisation returned.
 */
package ru.cynetro.android.zakazaka.ui.histrory;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileOrdersResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ReorderResponse;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.ParentProgressFragment;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Org;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;

/**
 * Instances come from newInstance, which builds OrderHistoryFragment_. That subclass binds the
 * protected view fields below and calls init once the views exist.
 */
public class OrderHistoryFragment extends ParentProgressFragment implements OrdersAdapter.OnOrderHistory {

    public final static String TAG = "OrderHistoryFragment";

    /**
     * The view fields are filled by OrderHistoryFragment_ from the inflated layout. They are null
     * before onViewCreated and after onDestroyView.
     */
    protected RecyclerView recyclerView;

    protected View rootView;

    protected AppCompatTextView textViewEmptyMainMessageWithIcon;

    protected AppCompatTextView textViewEmptyDescription;

    protected AppCompatImageView imageViewEmptyIcon;

    protected AppCompatButton buttonEmptyView;

    protected View viewEmptyBottomPanel;

    protected View emptyView;

    /**
     * Set to the host activity in onAttach. Only the empty-view button uses it, to open the
     * restaurant list.
     */
    private ParentListProgressFragment.OpenFragmentOnActivity listener;
    private OrdersAdapter adapter;
    /**
     * The item manager wraps adapter into wrappedAdapter. The RecyclerView must be given the
     * wrapped one, and both are released in onDestroyView.
     */
    private RecyclerViewExpandableItemManager recyclerViewExpandableItemManager;
    private RecyclerView.Adapter wrappedAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * At most one progress dialog is kept, because showProgressDialog cancels any previous one
     * before creating another.
     */
    private MaterialDialog progressDialog;

    public static OrderHistoryFragment newInstance() {
        return OrderHistoryFragment_.builder().build();
    }

    /**
     * Runs after the views are bound. The empty view gets its content first, so it is ready before
     * the first response can reveal it; then the list is built and page 0 is requested with the
     * progress view shown.
     */
    protected void init(){

        EmptyViewBundle vb = initEmptyViewContent();
        if (vb != null){
            initEmptyView(vb);
        }

        initRecyclerView();
        getRestrauntsList(0,true);
    }

    private void initRecyclerView(){

        adapter = new OrdersAdapter(getActivity(),this);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        wrappedAdapter = recyclerViewExpandableItemManager.createWrappedAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setHasFixedSize(false);

        recyclerViewExpandableItemManager.attachRecyclerView(recyclerView);

    }

    /**
     * A button message id of 0 means no button: the whole bottom panel is hidden and no click
     * listener is set. Any other id shows the panel with that text and the bundle's listener.
     */
    public void initEmptyView(@NonNull EmptyViewBundle vb){
        textViewEmptyMainMessageWithIcon.setText(vb.getTitleResId());
        textViewEmptyDescription.setText(vb.getMessageResId());
        imageViewEmptyIcon.setImageResource(vb.getIconResId());
        if (vb.getButtonMessage() == 0){
            viewEmptyBottomPanel.setVisibility(View.GONE);
        } else {
            viewEmptyBottomPanel.setVisibility(View.VISIBLE);
            buttonEmptyView.setText(vb.getButtonMessage());
            buttonEmptyView.setOnClickListener(vb.getButtonClickListener());
        }
    }

    @NonNull
    protected EmptyViewBundle initEmptyViewContent(){
        return new EmptyViewBundle(
                R.string.orderingHistoryEmptyTitle,
                R.string.orderingHistoryEmptyMessage,
                R.drawable.empty_history,
                R.string.userCommentsButtonGoRest,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOpenFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment", R.string.drawerRestraunts);
                    }
                });
    }

    @Override
    protected void onButtonRetryClick() {
        getRestrauntsList(0, true);
    }

    /**
     * Only the first load (page 0, here and on retry) swaps in the progress view. The result comes
     * back asynchronously to onEvent(ProfileOrdersResponse), not as a return value.
     */
    private void getRestrauntsList(int page, boolean isFirstResult) {
        if (isFirstResult) {
            setProgressView();
        }
        networkService.profileOrders(page);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_history;
    }

    @Subscribe
    public void onEvent(ProfileOrdersResponse event) {
        // The event's bundle is read as an Integer, and whether it equals 0 is passed to
        // onErrorHandler together with rootView. If the handler returns true, nothing below runs
        // and the adapter keeps its old data. A bundle that is not an Integer throws
        // ClassCastException here.
        if (onErrorHandler(event, ((Integer) event.getBundle()).intValue() == 0, rootView)) return;

        // The raw list and the total go to the adapter. Emptiness is then judged from
        // adapter.getGroupCount(), so zero groups shows emptyView and hides the list.
        ArrayList orders = (ArrayList) event.getResult().getList();
        adapter.setData(orders, event.getResult().getTotal());
        // Если список пуст - показать экран "Пусто"
        if (adapter.getGroupCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        setDataView();
    }

    @Override
    public void onDestroyView() {
        if (recyclerViewExpandableItemManager != null) {
            recyclerViewExpandableItemManager.release();
            recyclerViewExpandableItemManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    /**
     * The dialog is indeterminate (progress(true, 0)) and not cancelable, so the user cannot
     * dismiss it while a reorder is pending. It stays up until hideProgressDialog runs on the
     * reorder response.
     */
    private void showProgressDialog(){
        if (progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }

        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.pleaseWait)
                .progress(true, 0)
                .cancelable(false)
                .show();

    }

    private void hideProgressDialog(){
        if (progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onOrderHistoryGoToRestr(Org org) {

        // An empty string and 0 fill the first two parameters. The org's own working flag is
        // passed through, unlike the reorder path, which always passes true.
        RestrauntActivity.show(getActivity(), "", 0, org.getId(), org.getName(), org.getCode(), org.isWork());

    }

    @Override
    public void onOrderHistoryReorder(long orderId, boolean isClosed) {

        if (isClosed){

            showProgressDialog();
            networkService.reorder(orderId);

        } else {
            new MaterialDialog.Builder(getActivity())
                    .content(getString(R.string.orderHistoryDialogMessage))
                    .positiveText(getActivity().getString(R.string.yes))
                    .negativeText(getActivity().getString(R.string.no))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            showProgressDialog();
                            networkService.reorder(orderId);
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    @Subscribe
    public void onEvent(ReorderResponse event){
        // The dialog is hidden before the error check, so it closes on failure as well as success.
        // onErrorHandler is given false as its second argument.
        hideProgressDialog();
        if (onErrorHandler(event, false, rootView)) return;

        // When there are several organisations, the last one is opened; with three orgs, index 2
        // is opened. An empty list opens nothing, but the result is still reposted on
        // MyApplication.BUS either way.
        if (event.getResult().getOrgs().size() != 0){

            RestrauntActivity.show(getActivity(), "", 0,
                    ((ZakaOrgs) event.getResult().getOrgs().get(event.getResult().getOrgs().size() - 1)).getOrg().getId(),
                    ((ZakaOrgs) event.getResult().getOrgs().get(event.getResult().getOrgs().size() - 1)).getOrg().getName(),
                    ((ZakaOrgs) event.getResult().getOrgs().get(event.getResult().getOrgs().size() - 1)).getOrg().getCode(),
                    true);
        }

        MyApplication.BUS.post(event.getResult());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OpenFragmentOnActivity; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            listener = (ParentListProgressFragment.OpenFragmentOnActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OpenFragmentOnActivity");
        }
    }
}
