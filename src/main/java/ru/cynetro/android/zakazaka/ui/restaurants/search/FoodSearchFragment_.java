/*
 * Extends FoodSearchFragment with dependency setup and view binding tied to the fragment
 * lifecycle. Before the parent's onCreate runs, onCreate registers this object with its own
 * notifier and sets networkService. onCreateView stores the root view, and inflates
 * fragment_food_search when the parent returns none. onViewCreated then fires the notifier, whose
 * callback onViewChanged binds rootView, hooks up the retry button and calls init. builder()
 * creates instances that carry the builder's arguments.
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

public final class FoodSearchFragment_ extends FoodSearchFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle bundle) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach here.
        // The previous notifier is put back afterwards, so registrations made elsewhere later do
        // not land on this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so lookups in that window find
        // nothing.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_food_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references lets go of the destroyed view tree; onViewChanged assigns
        // rootView again for the next view.
        contentView_ = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the parent's onCreate already sees networkService.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FoodSearchFragment_.FragmentBuilder_ builder() {
        return new FoodSearchFragment_.FragmentBuilder_();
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
        // The retry listener is attached only when the layout contains buttonRetry, while rootView
        // is assigned even if its lookup returns null.
        if (view_buttonRetry!= null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FoodSearchFragment_.this.onButtonRetryClick();
                }

            });
        }
        // Runs after every new view is bound, not once per fragment instance.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FoodSearchFragment_.FragmentBuilder_, FoodSearchFragment> {


        @Override
        public FoodSearchFragment build() {
            FoodSearchFragment_ fragment_ = new FoodSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
