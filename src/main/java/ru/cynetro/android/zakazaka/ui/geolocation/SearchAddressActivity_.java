/*
 * Generated subclass of SearchAddressActivity that reads the intent extras, sets the layout, binds
 * the toolbar, handles the up button and supplies IntentBuilder_ for launching it. In onCreate it
 * swaps notifiers, lets init_ register the listener and inject the extras, runs super.onCreate,
 * restores the previous notifier and then sets the content view. The setContentView overrides fire
 * the notifier, so onViewChanged finds the toolbar and calls init. The extras are read again
 * whenever setIntent replaces the intent.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;

public final class SearchAddressActivity_
    extends SearchAddressActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder's setters and by injectExtras_, so both sides must use
     * the same strings.
     */
    public final static String EXTRA_ZAKA_CITY_LIST_EXTRA = "zakaCityList";
    public final static String EXTRA_CITY_ID_EXTRA = "cityID";
    public final static String EXTRA_REQ_KEY_EXTRA = "extraReqKey";
    public final static String EXTRA_CITY_EXTRA = "extraCity";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in the fragment: the registration in init_ goes to this activity's
        // own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so the base onCreate has finished before the toolbar is bound
        // and init runs; the override below notifies onViewChangedNotifier_ directly, even though
        // the global notifier has been restored.
        setContentView(R.layout.activity_search_address);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current content view.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three setContentView overloads fire the notifier, so any way of setting content
        // rebinds the toolbar and runs init again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchAddressActivity_.IntentBuilder_ intent(Context context) {
        return new SearchAddressActivity_.IntentBuilder_(context);
    }

    public static SearchAddressActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchAddressActivity_.IntentBuilder_(fragment);
    }

    public static SearchAddressActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchAddressActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar is assigned before init because init passes it to setSupportActionBar.
        toolbar = (androidx.appcompat.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up item is handled, and returning true consumes it; every other item goes to
        // super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Each field is set only when its key is present, and a missing key keeps the field's
        // current value. For example, a launch through the Activity show has no cityID key, so
        // extraCityID stays 0.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXTRA_ZAKA_CITY_LIST_EXTRA)) {
                extraZakaCityList = extras_.getParcelableArrayList(EXTRA_ZAKA_CITY_LIST_EXTRA);
            }
            if (extras_.containsKey(EXTRA_CITY_ID_EXTRA)) {
                extraCityID = (extras_.getLong(EXTRA_CITY_ID_EXTRA));
            }
            if (extras_.containsKey(EXTRA_REQ_KEY_EXTRA)) {
                extraReqKey = (extras_.getInt(EXTRA_REQ_KEY_EXTRA));
            }
            if (extras_.containsKey(EXTRA_CITY_EXTRA)) {
                extraCity = (extras_.getString(EXTRA_CITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; keys missing from it keep their
        // old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchAddressActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor, and it decides who receives
         * the result.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchAddressActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchAddressActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchAddressActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context through ActivityCompat; any other context can only call startActivity, so it
            // gets no result. The support fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public SearchAddressActivity_.IntentBuilder_ extraZakaCityList(ArrayList<ZakaCity> extraZakaCityList) {
            // Each setter stores its value under the matching key constant and returns the builder
            // for chaining.
            return super.extra(EXTRA_ZAKA_CITY_LIST_EXTRA, extraZakaCityList);
        }

        public SearchAddressActivity_.IntentBuilder_ extraCityID(long extraCityID) {
            return super.extra(EXTRA_CITY_ID_EXTRA, extraCityID);
        }

        public SearchAddressActivity_.IntentBuilder_ extraReqKey(int extraReqKey) {
            return super.extra(EXTRA_REQ_KEY_EXTRA, extraReqKey);
        }

        public SearchAddressActivity_.IntentBuilder_ extraCity(String extraCity) {
            return super.extra(EXTRA_CITY_EXTRA, extraCity);
        }

    }

}
