/*
 * Builds and wires a cart dialog fragment on top of SetItemCardDialog. A nested builder packs an
 * item, an organization and a promo id into the argument bundle, and onCreate copies them back
 * into the superclass fields and fetches the cart and network singletons before the superclass
 * runs. After the view exists, the registered OnViewChangedNotifier calls onViewChanged, which
 * looks up viewDishesCard and then calls init(), so init runs with the view, the arguments and the
 * services in place. contentView_ backs view lookups between onCreateView and onDestroyView.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class SetItemCardDialog_
    extends SetItemCardDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Public names for the bundle keys; injectFragmentArguments and the builder use the same
     * literal strings.
     */
    public final static String ITEM_ARG = "item";
    public final static String ORG_ARG = "org";
    public final static String PROMO_ID_ARG = "promoId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration made in injectDependencies lands
        // on it, and restores the previous notifier once super.onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the superclass already sees its arguments and services
        // there.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the superclass wins; the layout is inflated only when that is null,
        // with attachToRoot false so the fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cart_set_item_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not keep the destroyed hierarchy; a later
        // onCreateView and onViewChanged set them again.
        contentView_ = null;
        viewDishesCard = null;
    }

    private void injectDependencies(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the singletons are fetched; both singleton lookups use
        // getActivity(), so this runs while the fragment is attached.
        injectFragmentArguments();
        cartSingletone = CartSingletone_.getInstance_(getActivity());
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, which binds viewDishesCard and calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SetItemCardDialog_.FragmentBuilder_ builder() {
        return new SetItemCardDialog_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast by class key; returns null for a class never passed to putBean.
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
        init();
    }

    private void injectFragmentArguments() {
        Bundle args_ = getArguments();
        // An absent key leaves its field at the superclass default, so a builder that never called
        // promoId(...) leaves promoId unchanged.
        if (args_!= null) {
            if (args_.containsKey("item")) {
                item = ((ZakaItem) args_.getParcelable("item"));
            }
            if (args_.containsKey("org")) {
                org = ((ZakaOrg) args_.getParcelable("org"));
            }
            if (args_.containsKey("promoId")) {
                promoId = args_.getLong("promoId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SetItemCardDialog_.FragmentBuilder_, SetItemCardDialog>
    {


        @Override
        public SetItemCardDialog build() {
            // The builder's args bundle becomes the fragment's arguments, so every value set
            // through item, org and promoId is read back in onCreate.
            SetItemCardDialog_ fragment_ = new SetItemCardDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SetItemCardDialog_.FragmentBuilder_ item(ZakaItem item) {
            args.putParcelable("item", item);
            return this;
        }

        public SetItemCardDialog_.FragmentBuilder_ org(ZakaOrg org) {
            args.putParcelable("org", org);
            return this;
        }

        public SetItemCardDialog_.FragmentBuilder_ promoId(long promoId) {
            args.putLong("promoId", promoId);
            return this;
        }

    }

}
