/*
 * Extends BonusCardInCarouselFragment by filling its fields from the fragment arguments, supplying
 * the network service and binding views after layout. onCreate installs this fragment's notifier
 * while init_ registers the fragment and injects arguments. It then restores the previous
 * notifier. onViewCreated triggers onViewChanged, which assigns viewDishesCard and rootView and
 * then calls init. If the parent creates no view, this class inflates the bonus card layout
 * itself. The nested builder stores the dish, position and cart flag under the keys that
 * injectFragmentArguments_ reads.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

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

public final class BonusCardInCarouselFragment_ extends BonusCardInCarouselFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Shared by the builder setters and injectFragmentArguments_; both sides must use the same
     * key.
     */
    public static final String ITEM_ARG = "item";
    public static final String POSITION_ARG = "position";
    public static final String GO_FROM_CART_ARG = "go_from_cart";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registrations made during init_ go to this fragment's notifier; the previous notifier is
        // restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so item, position, goFromCart and networkService are already set for
        // the parent's onCreate.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the onCreateView to onDestroyView window, so lookups then return null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the bonus card layout when the parent supplies no view, so view
        // lookups always have a tree to search.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bonus_card_in_carousel, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing viewDishesCard and rootView keeps the destroyed views from being held past this
        // point.
        viewDishesCard = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Obtained through getInstance_ with the current activity passed as the context argument.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated so onViewChanged sees the finished view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BonusCardInCarouselFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return (T) beans_.get(type);
    }

    @Override
    public <T> void putBean(Class<T> type, T bean) {
        beans_.put(type, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before init() runs, so init can use them; this happens again
        // each time the view is recreated.
        viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
        rootView = hasViews.internalFindViewById(R.id.rootView);
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without an arguments bundle, the fields keep their parent defaults, including goFromCart
        // as false.
        if (args != null) {
            // Each key is checked separately, so an omitted builder call leaves only that field
            // unset.
            if (args.containsKey(POSITION_ARG)) {
                position = args.getInt(POSITION_ARG);
            }
            if (args.containsKey(ITEM_ARG)) {
                item = args.getParcelable(ITEM_ARG);
            }
            if (args.containsKey(GO_FROM_CART_ARG)) {
                goFromCart = args.getBoolean(GO_FROM_CART_ARG);
            }
        }
    }

    /**
     * Setters chain by returning the builder; build returns the argument-injecting subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<BonusCardInCarouselFragment_.FragmentBuilder_, BonusCardInCarouselFragment> {

        @Override
        public BonusCardInCarouselFragment build() {
            BonusCardInCarouselFragment_ fragment_ = new BonusCardInCarouselFragment_();
            // Arguments are attached before the fragment is shown, so onCreate can inject them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BonusCardInCarouselFragment_.FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

        public BonusCardInCarouselFragment_.FragmentBuilder_ item(ZakaItem item) {
            args.putParcelable(ITEM_ARG, item);
            return this;
        }

        public BonusCardInCarouselFragment_.FragmentBuilder_ goFromCart(boolean goFromCart) {
            args.putBoolean(GO_FROM_CART_ARG, goFromCart);
            return this;
        }
    }
}
