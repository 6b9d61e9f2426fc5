/*
 * Runs DishesCardInCarouselFragment with its fields filled in: arguments, the NetworkService_
 * instance and the two views. In onCreate it briefly makes its own OnViewChangedNotifier the
 * current one and registers itself on it, then restores the previous notifier. After the view is
 * created it fires that notifier, and onViewChanged looks up viewDishesCard and rootView before
 * calling init(). FragmentBuilder_ writes item, position and flag into a Bundle under the same
 * keys that injectFragmentArguments_ reads back.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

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

public final class DishesCardInCarouselFragment_
    extends DishesCardInCarouselFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_. Changing a string on
     * one side leaves the matching field at its default.
     */
    public final static String POSITION_ARG = "position";
    public final static String ITEM_ARG = "item";
    public final static String FROM_GLOBAL_SEARCH_ARG = "fromGlobalSearch";
    private View contentView_;
    /**
     * This notifier is fired only by this fragment in onViewCreated, so it calls back only the
     * listener registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans by class for getBean and putBean. A class that was never put gives null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier only around init_ makes the static registerOnViewChangedListener
        // call attach this fragment to its own notifier. The previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments and networkService are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, because contentView_ is only set
        // between them.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent is kept. Only when the parent returns null is the card layout
        // inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dishes_card_in_carousel, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references when the view goes, since the fragment can outlive it.
        // onViewChanged sets them again for the next view.
        contentView_ = null;
        viewDishesCard = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs during onCreate, when getActivity() already returns the host activity.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up only after super.onViewCreated, and onViewChanged then calls init()
        // with both fields set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DishesCardInCarouselFragment_ .FragmentBuilder_ builder() {
        return new DishesCardInCarouselFragment_ .FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // The cast is unchecked, so a bean stored under a mismatched class fails only where the
        // caller uses it.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewDishesCard = hasViews.internalFindViewById(R.id.viewDishesCard);
        rootView = hasViews.internalFindViewById(R.id.rootView);
        // init() runs only after both view fields are assigned. Either one is null if its id is
        // missing from the layout.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each field is set only when its key is present. A missing key keeps the field's default,
        // such as 0, null or false.
        if (args!= null) {
            if (args.containsKey(POSITION_ARG)) {
                position = args.getInt(POSITION_ARG);
            }
            if (args.containsKey(ITEM_ARG)) {
                item = ((ZakaItem) args.getParcelable(ITEM_ARG));
            }
            if (args.containsKey(FROM_GLOBAL_SEARCH_ARG)) {
                fromGlobalSearch = args.getBoolean(FROM_GLOBAL_SEARCH_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DishesCardInCarouselFragment_ .FragmentBuilder_, DishesCardInCarouselFragment>
    {


        @Override
        public DishesCardInCarouselFragment build() {
            // Creates the subclass so argument injection and view lookup run, while callers see
            // the parent type.
            DishesCardInCarouselFragment_ fragment_ = new DishesCardInCarouselFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DishesCardInCarouselFragment_ .FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

        public DishesCardInCarouselFragment_ .FragmentBuilder_ item(ZakaItem item) {
            args.putParcelable(ITEM_ARG, item);
            return this;
        }

        public DishesCardInCarouselFragment_ .FragmentBuilder_ fromGlobalSearch(boolean fromGlobalSearch) {
            args.putBoolean(FROM_GLOBAL_SEARCH_ARG, fromGlobalSearch);
            return this;
        }

    }

}
