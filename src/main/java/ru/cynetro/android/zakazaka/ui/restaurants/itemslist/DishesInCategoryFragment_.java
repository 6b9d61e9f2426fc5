/*
 * Extends DishesInCategoryFragment by filling its fields from the fragment arguments, supplying
 * the network service and binding views once the layout exists. onCreate installs this fragment's
 * own view-change notifier while init_ runs, so the fragment registers itself as a listener there.
 * onViewCreated then triggers onViewChanged, which looks up rootView and wires the retry button.
 * The nested builder writes arguments under the same keys that injectFragmentArguments_ reads
 * back. onDestroyView drops the view references.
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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public final class DishesInCategoryFragment_ extends DishesInCategoryFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder's setters and injectFragmentArguments_, so renaming one
     * side alone makes that value silently stop arriving.
     */
    public static final String ORG_ARG = "org";
    public static final String CATEGORY_ID_ARG = "cat_id";
    public static final String CATEGORY_TITLE_ARG = "titleOfCategory";
    public static final String SUBCATEGORY_TITLE_ARG = "titleOfSubCategoryCategory";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registration in init_ goes to this fragment's
        // notifier; the previous one is put back afterwards so later registrations elsewhere are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before the parent's onCreate so the injected arguments and networkService are
        // already set when that code runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made outside
        // that window yield null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever the parent returns is kept as-is; if it returns null, every lookup returns null
        // and rootView stays null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing rootView here keeps the fragment from holding the destroyed view hierarchy
        // until the next onCreateView.
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Fetched through the holder's getInstance_ with the current activity as the context
        // argument.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, calling onViewChanged on this fragment with the
        // fresh view tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DishesInCategoryFragment_.FragmentBuilder_ builder() {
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
        // Null if the inflated layout has no view with this id.
        rootView = hasViews.internalFindViewById(R.id.rootView);
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        // The retry button is optional; layouts without it simply get no click handling.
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
        // With no arguments bundle, every field keeps the default it has in the parent class.
        if (args != null) {
            // Each key is checked on its own, so a builder call that was skipped leaves only that
            // field at its default.
            if (args.containsKey(CATEGORY_ID_ARG)) {
                categoryId = args.getLong(CATEGORY_ID_ARG);
            }
            if (args.containsKey(CATEGORY_TITLE_ARG)) {
                categoryTitle = args.getString(CATEGORY_TITLE_ARG);
            }
            if (args.containsKey(SUBCATEGORY_TITLE_ARG)) {
                subcategoryTitle = args.getString(SUBCATEGORY_TITLE_ARG);
            }
            if (args.containsKey(ORG_ARG)) {
                org = args.getParcelable(ORG_ARG);
            }
        }
    }

    /**
     * Each setter returns the builder, so calls chain before build.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<DishesInCategoryFragment_.FragmentBuilder_, DishesInCategoryFragment> {

        @Override
        public DishesInCategoryFragment build() {
            DishesInCategoryFragment_ fragment_ = new DishesInCategoryFragment_();
            // The arguments bundle is attached before the fragment is added, so
            // injectFragmentArguments_ can read it in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DishesInCategoryFragment_.FragmentBuilder_ categoryId(long categoryId) {
            args.putLong(CATEGORY_ID_ARG, categoryId);
            return this;
        }

        public DishesInCategoryFragment_.FragmentBuilder_ categoryTitle(String categoryTitle) {
            args.putString(CATEGORY_TITLE_ARG, categoryTitle);
            return this;
        }

        public DishesInCategoryFragment_.FragmentBuilder_ subcategoryTitle(String subcategoryTitle) {
            args.putString(SUBCATEGORY_TITLE_ARG, subcategoryTitle);
            return this;
        }

        public DishesInCategoryFragment_.FragmentBuilder_ org(ZakaOrg org) {
            args.putParcelable(ORG_ARG, org);
            return this;
        }
    }
}
