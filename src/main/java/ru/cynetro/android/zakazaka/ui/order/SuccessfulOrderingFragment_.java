/*
 * Fragment subclass that completes the success screen. onCreate assigns the inherited
 * networkService before the base onCreate runs. onCreateView inflates fragment_successful_ordering
 * unless the base class already returned a view, and onViewCreated notifies view-change listeners.
 * contentView_ holds the view only between onCreateView and onDestroyView, and lookups outside
 * that span return null.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class SuccessfulOrderingFragment_ extends SuccessfulOrderingFragment
    implements BeanHolder, HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of setup, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class is kept, and the layout is then not inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_successful_ordering, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that internalFindViewById returns null after the view is destroyed instead of
        // searching a detached view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Obtains the network service from NetworkService_.getInstance_ with the host activity,
        // before super.onCreate runs.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SuccessfulOrderingFragment_ .FragmentBuilder_ builder() {
        return new SuccessfulOrderingFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SuccessfulOrderingFragment_ .FragmentBuilder_, SuccessfulOrderingFragment>
    {


        @Override
        public SuccessfulOrderingFragment build() {
            // Returns a SuccessfulOrderingFragment_ carrying the arguments collected by the
            // builder.
            SuccessfulOrderingFragment_ fragment_ = new SuccessfulOrderingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
