/*
 * Adds to RestSearchFragment the wiring that its fields and callbacks depend on. Before the
 * parent's onCreate, this object is registered with its own notifier and networkService is set.
 * onCreateView keeps the root view, inflating fragment_rest_search if the parent returned none.
 * After onViewCreated the notifier calls onViewChanged, which binds rootView, routes buttonRetry
 * clicks to onButtonRetryClick and calls init. The parent's newInstance obtains instances through
 * builder().
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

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

public final class RestSearchFragment_ extends RestSearchFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle bundle) {
        // The notifier swap brackets both init_ and super.onCreate, so only registrations made
        // during this call reach this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only inside the view this fragment inflated, and returns null whenever no view
        // is held.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_rest_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // rootView is reset together with contentView_, so no field keeps pointing into a
        // destroyed layout.
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so view binding and init happen once the parent
        // has finished its own view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        View view_buttonRetry = (View) hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RestSearchFragment_.this.onButtonRetryClick();
                }

            });
        }
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RestSearchFragment> {


        @Override
        public RestSearchFragment build() {
            RestSearchFragment_ fragment_ = new RestSearchFragment_();
            // args holds whatever arguments were put on the builder; newInstance sets none, so the
            // fragment receives an empty set.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
