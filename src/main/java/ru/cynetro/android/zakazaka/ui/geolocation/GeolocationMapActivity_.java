/*
 * Wires the map screen: onCreate injects the network service and the "address" extra (the key
 * GeolocationMapFragment.init reads from the same intent), then sets activity_geolocation_map,
 * whose onViewChanged binds the start overlay and the toolbar, attaches the overlay's three click
 * targets and calls init, which places the map fragment. The up arrow goes to onHomeClick.
 * IntentBuilder_ is what GeolocationMapActivity.show uses.
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;

/**
 * Keeps its injected beans in beans_ and serves as its own HasViews, so onViewChanged looks views
 * up in this activity's content.
 */
public final class GeolocationMapActivity_
    extends GeolocationMapActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The builder's extraAddress and injectExtras_ both use this key, so a sender using any other
     * key delivers no address.
     */
    public static final String EXTRA_ADDRESS_EXTRA = "address";
    /**
     * The notifier belongs to this instance; only listeners registered while it is the current
     * notifier are called from setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration in init_ lands on
        // it; the previous notifier is restored right after super.onCreate so later registrations
        // elsewhere are not captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that networkService and extraAddress are already set if
        // the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the overridden setContentView fires onViewChanged,
        // which binds the views and calls init.
        setContentView(R.layout.activity_geolocation_map);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the current content has no view with this id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the super call, so the views exist; replacing
        // the content runs onViewChanged, and so init, again.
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

    public static GeolocationMapActivity_.IntentBuilder_ intent(Context context) {
        return new GeolocationMapActivity_.IntentBuilder_(context);
    }

    /**
     * With a fragment as the source, startForResult sends the result back to that fragment rather
     * than to its activity.
     */
    public static GeolocationMapActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GeolocationMapActivity_.IntentBuilder_(fragment);
    }

    public static GeolocationMapActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GeolocationMapActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; a view of another type makes the cast throw
        // ClassCastException.
        startHyde = ((RelativeLayout) hasViews.internalFindViewById(R.id.startHyde));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        View view_layoutStartHydeMessage = hasViews.internalFindViewById(R.id.layoutStartHydeMessage);
        View view_imageViewStartHydePaperPlane = hasViews.internalFindViewById(R.id.imageViewStartHydePaperPlane);
        View view_buttonStartHydeFind = hasViews.internalFindViewById(R.id.buttonStartHydeFind);
        // A listener is attached only when the view exists, so a layout without it simply lacks
        // that click.
        if (view_layoutStartHydeMessage != null) {
            view_layoutStartHydeMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapActivity_.this.clickLayout();
                }

            }
            );
        }
        if (view_imageViewStartHydePaperPlane != null) {
            view_imageViewStartHydePaperPlane.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapActivity_.this.clickPaperPlane();
                }

            }
            );
        }
        if (view_buttonStartHydeFind != null) {
            view_buttonStartHydeFind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapActivity_.this.clickFind();
                }

            }
            );
        }
        // Called last, so startHyde, toolbar and all three listeners are ready when init runs.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id android.R.id.home is the toolbar's up arrow; returning true consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras or no "address" key, extraAddress keeps its value, which is null on first
        // creation.
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_ADDRESS_EXTRA)) {
                // Rebuilt through Address.CREATOR.
                extraAddress = ((Address) extras_.getParcelable(EXTRA_ADDRESS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so extraAddress follows a replaced intent; if the new intent lacks
        // the key, the old address stays.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GeolocationMapActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by the constructor used; startForResult
         * checks them to decide who receives the result.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GeolocationMapActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GeolocationMapActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GeolocationMapActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A Context that is not an Activity (e.g. the application) can only start the map, and no
         * result comes back for requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // Starts through ActivityCompat so the request code and the options reach
                        // the activity.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public GeolocationMapActivity_.IntentBuilder_ extraAddress(Address extraAddress) {
            // Stores the address as a Parcelable under "address", the key injectExtras_ reads.
            return super.extra(EXTRA_ADDRESS_EXTRA, extraAddress);
        }

    }

}
