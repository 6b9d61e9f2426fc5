/*
 * Extends PromoListFragment with the AndroidAnnotations wiring it relies on. onCreate swaps in
 * this fragment's own notifier while init_ registers the fragment as its listener and fetches the
 * network service. onCreateView keeps the inflated root so internalFindViewById can search it, and
 * onViewCreated then fires onViewChanged, which binds rootView and the retry button's click.
 * Instances come from builder(), which attaches their arguments Bundle.
 */
package ru.cynetro.android.zakazaka.ui.promo;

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

public final class PromoListFragment_ extends PromoListFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; the listener registered during onCreate lands here and is
     * notified on each onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Non-null only between onCreateView and onDestroyView, the window in which view lookups can
     * succeed.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces, so the registration in init_ targets
        // this fragment's own notifier and the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so networkService is already assigned when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            // Outside the view window every lookup yields null, so onViewChanged would leave
            // rootView null and the retry button unbound.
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
        super.onDestroyView();
        contentView_ = null;
        // Drops the parent's reference too, so no view outlives its destruction through this
        // fragment.
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        // Null when the layout lacks R.id.rootView; a view of another type under that id would
        // fail this cast.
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

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PromoListFragment> {

        @Override
        public PromoListFragment build() {
            PromoListFragment_ fragment_ = new PromoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
