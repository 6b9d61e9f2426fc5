/*
 * Concrete fragment that wires SelectCityFragment into the AndroidAnnotations runtime: it supplies
 * networkService, inflates the layout, binds rootView and the retry button, and then calls init.
 * onCreate registers this object with a notifier, onViewCreated fires it, and onViewChanged does
 * the binding, so init runs only after the view exists. onActivityResult sends request code 10 to
 * onResultSearch, and FragmentBuilder_ creates instances with arguments.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.content.Intent;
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

public final class SelectCityFragment_
    extends SelectCityFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only around init_, so the listener registered there goes to
        // this fragment's own notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no content view is held;
        // the cast is unchecked.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise the fragment_select_city layout
        // is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_select_city, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Both view references are dropped so the fragment does not keep the destroyed view
        // hierarchy.
        super.onDestroyView();
        contentView_ = null;
        this.rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectCityFragment_.FragmentBuilder_ builder() {
        return new SelectCityFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T t) {
        beans_.put(clazz, t);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // rootView is the anchor for the snackbar shown on a failed list response.
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        View _buttonRetry = ((View) hasViews.internalFindViewById(R.id.buttonRetry));
        // The retry listener is set only when the layout has that button.
        if (_buttonRetry!= null) {
            _buttonRetry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SelectCityFragment_.this.onButtonRetryClick();
                }

            }
            );
        }
        // init runs after binding, so the responses it triggers find rootView already set.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled here; other codes go only to the parent.
        switch (requestCode) {
            case  10 :
                onResultSearch(resultCode, data);
            break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectCityFragment_.FragmentBuilder_, SelectCityFragment>
    {


        @Override
        public SelectCityFragment build() {
            // Builds the concrete subclass, so every instance made by this builder gets the bean
            // setup and view binding above.
            SelectCityFragment_ fragment_ = new SelectCityFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
