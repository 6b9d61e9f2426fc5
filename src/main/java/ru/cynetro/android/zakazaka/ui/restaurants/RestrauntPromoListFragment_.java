/*
 * Sets up RestrauntPromoListFragment for its lifecycle. onCreate reads the orgId argument and
 * fetches networkService; onCreateView keeps the returned view in contentView_. onViewCreated then
 * notifies this fragment, whose onViewChanged binds rootView and the retry button.
 * FragmentBuilder_ writes orgId into the arguments bundle under the same key that
 * injectFragmentArguments_ reads back. View lookups only work between onCreateView and
 * onDestroyView.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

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

/**
 * Subclass that reads the orgId argument, injects networkService before ParentFragment.onCreate
 * uses it, binds rootView and the retry button; build instances through builder() (as
 * RestrauntPromoListFragment.newInstance does) so this subclass is the one created.
 */
public final class RestrauntPromoListFragment_ extends RestrauntPromoListFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key written by FragmentBuilder_.orgId and read by injectFragmentArguments_.
     */
    public static final String ORG_ID_ARG = "orgId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands in
        // onViewChangedNotifier_, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups made then
        // return null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Both references are dropped so the fragment does not keep a destroyed view; rootView
        // stays null until the next onViewCreated binds it.
        super.onDestroyView();
        contentView_ = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The fragment is attached by onCreate, so getActivity gives the host here.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the superclass's onViewCreated, once contentView_ holds the
        // inflated view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view with id rootView must be a ViewGroup, or this cast throws.
        rootView = (ViewGroup) hasViews.internalFindViewById(R.id.rootView);
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonRetryClick();
                }
            });
        }
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves orgId at 0.
            if (args.containsKey(ORG_ID_ARG)) {
                orgId = args.getLong(ORG_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RestrauntPromoListFragment> {

        @Override
        public RestrauntPromoListFragment build() {
            // Creates this subclass, so the injection and binding above take effect.
            RestrauntPromoListFragment_ fragment_ = new RestrauntPromoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ orgId(long orgId) {
            // For example, orgId(42) puts "orgId" = 42 into args, and onCreate later sets orgId to
            // 42.
            args.putLong(ORG_ID_ARG, orgId);
            return this;
        }
    }
}
