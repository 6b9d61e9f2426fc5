/*
 * Extends PromoListActivity with the wiring it relies on. Before the parent onCreate runs, it
 * injects the network service, the cart singleton and the orgId and orgTitle extras. After that,
 * it sets the layout, and the view-changed notification binds the toolbar, then calls
 * initActionBar and init. Every setContentView variant sends that notification, so init always
 * runs with the toolbar already found. The nested IntentBuilder_ writes the same extra keys into
 * the launch intent and starts the activity from a context, a platform fragment or a support
 * fragment.
 */
package ru.cynetro.android.zakazaka.ui.promo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class PromoListActivity_
        extends PromoListActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for this instance only; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ registers listeners, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the notification that leads to init comes
        // once the parent setup has finished.
        setContentView(ru.cynetro.android.zakazaka.R.layout.activity_restraunt_promo_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the real view, or a
        // ClassCastException is thrown where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Extras are read before super.onCreate, so orgId and orgTitle are ready when init creates
        // the fragment.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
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

    public static PromoListActivity_.IntentBuilder_ intent(Context context) {
        return new PromoListActivity_.IntentBuilder_(context);
    }

    public static PromoListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PromoListActivity_.IntentBuilder_(fragment);
    }

    public static PromoListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PromoListActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T)beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar must be bound before init, which passes it to setSupportActionBar.
        toolbar = ((Toolbar) hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.toolbar));
        initActionBar();
        init();
    }

    /**
     * These match the literal keys used by injectExtras_ and by the builder's orgId and orgTitle
     * methods.
     */
    public static final String ORG_ID_EXTRA = "orgId";
    public static final String ORG_TITLE_EXTRA = "orgTitle";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ru.cynetro.android.zakazaka.R.menu.cart, menu);
        // Kept in a field so the parent class can reach the cart menu item.
        menuItemCart = menu.findItem(ru.cynetro.android.zakazaka.R.id.action_cart);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is consumed here, so the parent's handler never sees it.
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves the field at its default, orgId 0 and orgTitle null; init
            // treats the null title as no org name.
            if (extras_.containsKey("orgId")) {
                orgId = extras_.getLong("orgId");
            }
            if (extras_.containsKey("orgTitle")) {
                orgTitle = extras_.getString("orgTitle");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are read again so orgId and orgTitle follow an intent set later, but init does
        // not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PromoListActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on which constructor was used.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PromoListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PromoListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PromoListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an activity
            // context. A plain context cannot receive a result, so it only starts the activity.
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

        public PromoListActivity_.IntentBuilder_ orgId(long orgId) {
            return super.extra("orgId", orgId);
        }

        public PromoListActivity_.IntentBuilder_ orgTitle(String orgTitle) {
            return super.extra("orgTitle", orgTitle);
        }

    }

}
