/*
 * Subclass of BonusListFragment that wires its dependencies, arguments and views through
 * AndroidAnnotations helpers. onCreate registers the fragment with its own view-change notifier,
 * reads the four arguments into inherited fields and fetches the network service before the base
 * onCreate runs. Once the view exists, onViewCreated fires the notifier, and onViewChanged binds
 * rootView and the retry button. The nested builder writes the same four argument keys that
 * injectFragmentArguments_ reads, so a fragment made with builder() arrives with its fields
 * filled.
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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public final class BonusListFragment_ extends BonusListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Public argument keys; the builder and the injector use string literals with these same
     * values, so a key changed here must also change there.
     */
    public static final String CATEGORY_ID_ARG = "cat_id";
    public static final String CATEGORY_TITLE_ARG = "titleOfCategory";
    public static final String ORG_ARG = "org";
    public static final String SUBCATEGORY_TITLE_ARG = "titleOfSubCategoryCategory";
    /**
     * Collects listeners registered during onCreate and tells them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view returned by the base onCreateView; it is null before creation and after
     * onDestroyView, and then every internalFindViewById lookup returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so the registration inside init_ goes to this fragment's
        // notifier; the previous one is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and networkService are already set when the
        // base class's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the bound view together with contentView_ so neither outlives the destroyed view
        // hierarchy.
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the base onViewCreated, so the base class runs before rootView and the
        // retry click are bound in onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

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
        // rootView becomes null if the layout has no view with this id.
        rootView = hasViews.internalFindViewById(R.id.rootView);
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        // The retry click is wired only when the layout contains the button.
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BonusListFragment_.this.onButtonRetryClick();
                }
            });
        }
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each field is overwritten only when its key is present; a missing key leaves the
            // field's default value.
            if (args_.containsKey("cat_id")) {
                categoryId = args_.getLong("cat_id");
            }
            if (args_.containsKey("titleOfCategory")) {
                categoryTitle = args_.getString("titleOfCategory");
            }
            if (args_.containsKey("titleOfSubCategoryCategory")) {
                subcategoryTitle = args_.getString("titleOfSubCategoryCategory");
            }
            if (args_.containsKey("org")) {
                org = args_.getParcelable("org");
            }
        }
    }

    /**
     * Accumulates arguments in the inherited args bundle; build hands that bundle to a new
     * fragment through setArguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BonusListFragment> {

        @Override
        public BonusListFragment build() {
            BonusListFragment_ fragment_ = new BonusListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ categoryId(long categoryId) {
            args.putLong("cat_id", categoryId);
            return this;
        }

        public FragmentBuilder_ categoryTitle(String categoryTitle) {
            args.putString("titleOfCategory", categoryTitle);
            return this;
        }

        public FragmentBuilder_ subcategoryTitle(String subcategoryTitle) {
            args.putString("titleOfSubCategoryCategory", subcategoryTitle);
            return this;
        }

        /**
         * The org is stored as a Parcelable and read back with getParcelable under the same key.
         */
        public FragmentBuilder_ org(ZakaOrg org) {
            args.putParcelable("org", org);
            return this;
        }

    }

}
