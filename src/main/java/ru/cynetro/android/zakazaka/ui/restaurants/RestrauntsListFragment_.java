/*
 * Subclass of RestrauntsListFragment, built through its builder, that wires in what the parent
 * only declares. It injects networkService during onCreate, records the content view in
 * onCreateView, and in onViewChanged binds the protected view fields, sets click handlers for the
 * retry and filter buttons, and then calls init(). The OnViewChangedNotifier from
 * AndroidAnnotations links these steps: the fragment registers on its own notifier in onCreate,
 * and that notifier fires from onViewCreated. onActivityResult turns the filter screen's result
 * extras into a call to onResult.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.melnykov.fab.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.model.FilterParams;

public final class RestrauntsListFragment_
    extends RestrauntsListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key the filter result is read from in onActivityResult.
     */
    public static final String FILTER_EXTRA = "filter";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so its listener registration goes to
        // onViewChangedNotifier_, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * View lookup used by onViewChanged; returns null before onCreateView and after onDestroyView.
     */
    @Override
    public <T extends View > T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    /**
     * Drops every bound view reference once the view is gone; they are bound again when the view
     * is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        rootView = null;
        viewFlipperRestraunt = null;
        tabsSearchFood = null;
        viewPager = null;
        viewFlipperSearchFood = null;
        buttonRetryOnSearch = null;
        fabFilter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is set here, before super.onCreate and before any view exists, so init()
        // can use it.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the parent has set up its view, so onViewChanged and init() see a
        // complete layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RestrauntsListFragment_.FragmentBuilder_ builder() {
        return new RestrauntsListFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = hasViews.internalFindViewById(R.id.rootView);
        viewFlipperRestraunt = hasViews.internalFindViewById(R.id.viewFlipperRestraunt);
        tabsSearchFood = hasViews.internalFindViewById(R.id.tabsSearchFood);
        viewPager = hasViews.internalFindViewById(R.id.viewPagerSearchFood);
        viewFlipperSearchFood = hasViews.internalFindViewById(R.id.viewFlipperSearchFood);
        buttonRetryOnSearch = hasViews.internalFindViewById(R.id.buttonRetryOnSearch);
        fabFilter = hasViews.internalFindViewById(R.id.fabRestrauntListFilter);
        {
            // buttonRetry is not kept in a field; its clicks go to onButtonRetryClick.
            View view = hasViews.internalFindViewById(R.id.buttonRetry);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RestrauntsListFragment_.this.onButtonRetryClick();
                    }

                }
                );
            }
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RestrauntsListFragment_.this.onButtonRetryClick();
                    }

                }
                );
            }
        }
        if (buttonRetryOnSearch!= null) {
            buttonRetryOnSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RestrauntsListFragment_.this.onButtonRetryOnSearchClick();
                }

            }
            );
        }
        if (fabFilter!= null) {
            fabFilter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RestrauntsListFragment_.this.onFilterClick();
                }

            }
            );
        }
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the filter screen
            case 10:
                FilterParams filterParams;
                // With no data or no extras an empty Bundle is used, so filterParams is null and
                // onResult ignores the result.
                Bundle extras_ = (data != null) ? data.getExtras() : null;
                if (extras_ == null) {
                    extras_ = new Bundle();
                }
                filterParams = extras_.getParcelable(FILTER_EXTRA);
                onResult(resultCode, filterParams);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RestrauntsListFragment_.FragmentBuilder_, RestrauntsListFragment>
    {


        @Override
        public RestrauntsListFragment build() {
            // Any builder arguments are attached as the fragment's arguments before it is
            // returned.
            RestrauntsListFragment_ fragment_ = new RestrauntsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
