/*
 * Subclass of NewStartScreenFragment that sets networkService, keeps the inflated root view, binds
 * the retry, auto and hand buttons to the base methods and then calls init. During onCreate it
 * swaps in its own OnViewChangedNotifier, so the listener registration in init_ lands on that
 * notifier, and then restores the previous one. onViewCreated later fires that notifier, which
 * runs onViewChanged. Activity results with request code 669 are passed to onResultSearch.
 * Instances come from builder().build(), which attaches the builder's arguments.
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

public final class NewStartScreenFragment_
    extends NewStartScreenFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{


    /**
     * The root view from onCreateView, cleared in onDestroyView; while it is null,
     * internalFindViewById returns null for every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this swap sends the registration to onViewChangedNotifier_; restoring the old notifier
        // afterwards leaves other components' notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so networkService is already set when the base onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the screen layout without attaching it, because the returned
            // view is added to the container by the fragment machinery.
            contentView_ = inflater.inflate(R.layout.fragment_new_start_screen, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification comes after super, so the base view setup is done before the buttons
        // are bound and init loads the list.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewStartScreenFragment_.FragmentBuilder_ builder() {
        return new NewStartScreenFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns what putBean stored under that class, or null if nothing was stored.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_buttonRetry;
        View view_buttonStartScreenAuto;
        View view_buttonStartScreenHand;
        view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        view_buttonStartScreenAuto = hasViews.internalFindViewById(R.id.buttonStartScreenAuto);
        view_buttonStartScreenHand = hasViews.internalFindViewById(R.id.buttonStartScreenHand);
        // Each button is optional: if an id is missing from the layout, that button is skipped and
        // nothing fails.
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewStartScreenFragment_.this.onButtonRetryClick();
                }
            });
        }
        if (view_buttonStartScreenAuto != null) {
            view_buttonStartScreenAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewStartScreenFragment_.this.clickAuto();
                }
            });
        }
        if (view_buttonStartScreenHand != null) {
            view_buttonStartScreenHand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewStartScreenFragment_.this.clickHand();
                }
            });
        }
        // init runs after the listeners are set, and because this runs on every onViewCreated, a
        // recreated view reloads the address list.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 669 is handled here; other codes are ignored after super has seen
        // them.
        switch (requestCode) {
            case 669:
                onResultSearch(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewStartScreenFragment_.FragmentBuilder_, NewStartScreenFragment>
    {


        @Override
        public NewStartScreenFragment build() {
            // Always builds the generated subclass even though the declared return type is the
            // base class, so callers get the view binding and injection.
            NewStartScreenFragment_ fragment_ = new NewStartScreenFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
