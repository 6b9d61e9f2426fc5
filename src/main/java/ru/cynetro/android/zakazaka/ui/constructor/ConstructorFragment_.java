/*
 * Adds injection and view binding to ConstructorFragment. onCreate registers this fragment as a
 * view listener and fetches the network service from its activity. onCreateView keeps the view
 * that the superclass inflated, and onViewCreated then notifies the listener, so onViewChanged
 * binds rootView, attaches the retry click and calls init. onDestroyView drops both view
 * references, so lookups give null until the next view is created.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

/**
 * Subclass of ConstructorFragment that wires the injected service, the root view and the retry
 * click, and runs init once the views are bound. activity_constructor declares this class under
 * ConstructorFragment.TAG.
 */
public final class ConstructorFragment_ extends ConstructorFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * The view returned by the superclass's onCreateView and searched by internalFindViewById; it
     * is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ and super.onCreate run, this fragment's notifier is the current one, so the
        // listener registered in init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view, every lookup gives null, so onViewChanged then sets no retry listener.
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
        // Cleared after the superclass is done, so the fragment keeps no destroyed view tree while
        // it lives on.
        contentView_ = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity(), so the fragment must be attached here; that holds during onCreate.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super.onViewCreated, when contentView_ is already set, so the
        // lookups in onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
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
        rootView = hasViews.internalFindViewById(R.id.rootView);
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConstructorFragment_.this.onButtonRetryClick();
                }
            });
        }
        // init runs each time a new view is created and bound, so a recreated view runs it again.
        init();
    }
}
