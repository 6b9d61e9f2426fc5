/*
 * Extends BonusItemCardDialog with AndroidAnnotations wiring. onCreate registers the fragment for
 * view notifications, copies the Bundle arguments into item and org, and fetches the cart and
 * network singletons. onCreateView keeps the root view, and onViewCreated then fires
 * onViewChanged, which looks up viewDishesCard and calls init. FragmentBuilder_ writes the
 * arguments that this flow later reads.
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

public final class BonusItemCardDialog_ extends BonusItemCardDialog
    implements HasViews, OnViewChangedListener, BeanHolder
{

    public static final String ITEM_ARG = "item";
    public static final String ORG_ARG = "org";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier so the register call in init_ lands on it, then
        // restores the previous notifier so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so item, org and the singletons are already set when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes precedence; the bonus card layout is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cart_bonus_item_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root and card references after teardown lets the old view tree be freed,
        // and lookups return null until a new view is created.
        super.onDestroyView();
        contentView_ = null;
        viewDishesCard = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        cartSingletone = CartSingletone_.getInstance_(getActivity());
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated so the full view tree exists before onViewChanged
        // searches it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BonusItemCardDialog_.FragmentBuilder_ builder() {
        return new BonusItemCardDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for any class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Resolved through internalFindViewById, so it searches contentView_ and relies on
        // onCreateView having stored it.
        viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If there are no arguments or a key is absent, item or org keeps its previous value.
        if (args!= null) {
            if (args.containsKey("item")) {
                item = ((ZakaItem ) args.getParcelable("item"));
            }
            if (args.containsKey("org")) {
                org = ((ZakaOrg) args.getParcelable("org"));
            }
        }
    }

    /**
     * Collects arguments in a Bundle and attaches it to a new fragment in build; Android restores
     * that Bundle when it recreates the fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BonusItemCardDialog_.FragmentBuilder_, BonusItemCardDialog>
    {


        @Override
        public BonusItemCardDialog build() {
            BonusItemCardDialog_ fragment_ = new BonusItemCardDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BonusItemCardDialog_.FragmentBuilder_ item(ZakaItem item) {
            args.putParcelable("item", item);
            return this;
        }

        public BonusItemCardDialog_.FragmentBuilder_ org(ZakaOrg org) {
            args.putParcelable("org", org);
            return this;
        }

    }

}
