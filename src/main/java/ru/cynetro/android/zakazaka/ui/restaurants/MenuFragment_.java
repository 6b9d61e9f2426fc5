/*
 * Extends MenuFragment with the wiring it relies on. onCreate reads the org argument and obtains
 * the NetworkService instance. onCreateView inflates the menu layout, and onViewCreated fires
 * onViewChanged, which looks up the four views, hooks the retry button and then calls init. The
 * builder stores org in the arguments, which is how MenuFragment.newInstance creates the fragment.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;

public final class MenuFragment_
    extends MenuFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String ORG_ARG = "org_detail";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped in while init_ runs, so registerOnViewChangedListener
        // attaches this fragment to its own notifier. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The menu layout is inflated only when the superclass chain returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_restraunt_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first, so MenuFragment releases its adapters while the view fields are still
        // set; the view fields are cleared only after that.
        super.onDestroyView();
        contentView_ = null;
        viewFlipperOrgMenu = null;
        viewFlipper = null;
        recyclerView = null;
        recyclerViewMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // networkService is assigned before super.onCreate runs, so it is ready before any search
        // request.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after contentView_ exists, because onViewChanged finds its views through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MenuFragment_.FragmentBuilder_ builder() {
        return new MenuFragment_.FragmentBuilder_();
    }

    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null.
        viewFlipperOrgMenu = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperOrgMenu));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper));
        recyclerView = ((EndlessRecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        recyclerViewMenu = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerViewMenu));
        {
            View view = hasViews.internalFindViewById(R.id.buttonRetry);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MenuFragment_.this.retry();
                    }

                }
                );
            }
        }
        // init runs last because it uses all four views bound above.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ORG_ARG)) {
                // When the argument is absent, org keeps its current value.
                org = ((ZakaOrgDetail) args.getParcelable(ORG_ARG));
            }
        }
    }

    public<T extends View > T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Returns null for lookups made before onCreateView or after onDestroyView.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * A fluent builder for the {@link MenuFragment} fragment.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MenuFragment>
    {


        @Override
        public MenuFragment build() {
            MenuFragment_ fragment_ = new MenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MenuFragment_.FragmentBuilder_ org(ZakaOrgDetail org) {
            // This literal equals ORG_ARG, so injectFragmentArguments_ reads back the same entry.
            args.putParcelable("org_detail", org);
            return this;
        }

    }

}
