/*
 * Shows a list of promotions in a recycler view and lets the user add a promotion to the cart.
 * Subclasses supply the request in loadData and the button label, and handle the list reply in
 * their own bus handler. The add-to-cart reply is handled here: the progress dialog closes, the
 * shared cart is updated and posted on the bus, and the restaurant of the last org in the cart
 * opens. The host activity must implement GetCartSingletone, because onAttach casts to it and the
 * adapter is built from its cart.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.AddPromoResponse;
import ru.cynetro.android.zakazaka.ui.GetCartSingletone;
import ru.cynetro.android.zakazaka.ui.ParentListProgressFragment;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity;
import ru.cynetro.android.zakazaka.ui.custom_views.SpacesItemDecoration;
import ru.cynetro.android.zakazaka.ui.model.EmptyViewBundle;
import ru.cynetro.android.zakazaka.ui.model.Promo;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;

public abstract class ParentPromoListFragment extends ParentListProgressFragment implements PromoListAdapter.OnPromoClickListener {

    /**
     * Created in initRecyclerView; onEvent and the subclasses' list handlers use it, so they rely
     * on that method having run.
     */
    protected PromoListAdapter adapter;
    /**
     * Only read here, as the view onErrorHandler gets for showing an add-to-cart error; subclasses
     * are the ones to assign it.
     */
    protected ViewGroup rootView;
    private GetCartSingletone getCartSingletoneListener;
    /**
     * Holds the dialog shown while an add-to-cart request runs; it is null when no dialog is open.
     */
    private MaterialDialog progressDialog;

    abstract protected String getGoToRestrText();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_restraunt_promo_list;
    }

    @Override
    protected boolean isNeedMoreItemsForAdapter() {
        return false;
    }

    @Override
    protected void onButtonRetryClick() {
        // Retry repeats the same progress-then-load sequence as the first load.
        getPromoList();
    }

    @Override
    protected EmptyViewBundle initEmptyViewContent() {
        return new EmptyViewBundle(R.string.promoEmptyTitle, R.string.promoEmptyMessage, R.drawable.empty_promo);
    }

    @Override
    protected void initRecyclerView() {
        Amplitude.getInstance().logEvent("transition_to_discount");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.dividerHeightInCardList)));
        // getCartSingletoneListener is set in onAttach, which runs before the view is built, so
        // the cart can be read here.
        adapter = new PromoListAdapter(getActivity(), getGoToRestrText(), getCartSingletoneListener.getCartSingletone(), this);
        recyclerView.setAdapter(adapter);
        // The first load starts only once the adapter exists, so the reply always has an adapter
        // to fill.
        getPromoList();
    }

    private void getPromoList() {
        // The progress view goes up before the request, so neither old data nor the empty view
        // shows while waiting.
        setProgressView();
        loadData();
    }

    abstract protected void loadData();

    @Override
    public void loadNextPage() {

    }

    @Override
    public void onPromoMakeOrderClick(Promo promo) {
        showProgressDialog();
        // The reply comes back as an AddPromoResponse event, handled by onEvent below.
        networkService.addPromoToCart(promo.getId());
    }

    @Subscribe
    public void onEvent(AddPromoResponse response){
        // The dialog closes first, so it also goes away when the reply is an error.
        hideProgressDialog();
        // When onErrorHandler reports an error, the cart and the screen are left as they were.
        if(onErrorHandler(response, rootView)) return;
        adapter.setCart(response.getResult());
        MyApplication.BUS.post(response.getResult());
        // open the restaurant of the last org in the updated cart
        if (response.getResult().getOrgs().size() != 0) {
            // The index is size minus one, so with three orgs in the cart the org at index 2 is
            // opened. The empty string, zero and true are passed as they are.
            RestrauntActivity.show(getActivity(), "", 0, response.getResult().getOrgs().get(response.getResult().getOrgs().size() - 1).getOrg().getId(),
                    response.getResult().getOrgs().get(response.getResult().getOrgs().size() - 1).getOrg().getName(), response.getResult().getOrgs().get(response.getResult().getOrgs().size() - 1).getOrg().getCode(), true);
        }
    }

    @Override
    public void onShowOtherOrgDialog(Promo promo) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.itemListAlertOtherOrgsTitle)
                .content(R.string.promoAlertOtherOrgMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive((dialog, which) -> onPromoMakeOrderClick(promo))
                .show();
    }

    @Override
    public void onShowPromoAlreadyInCart(Promo promo) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.promoAlreadyInCartTitle)
                .content(R.string.promoAlreadyInCartMessage)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .cancelable(false)
                .onPositive((dialog, which) -> CartActivity.show(getActivity()))
                .show();
    }

    private void showProgressDialog() {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.pleaseWait)
                .progress(true, 0)
                .show();
    }

    private void hideProgressDialog() {
        // The null check makes a second reply, or a reply with no dialog open, do nothing here.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of the wrong type fails at attach time with this message, rather than later
            // inside initRecyclerView.
            getCartSingletoneListener = (GetCartSingletone) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GetCartSingletone");
        }
    }
}
