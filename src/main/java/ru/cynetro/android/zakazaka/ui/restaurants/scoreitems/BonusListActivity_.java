/*
 * Subclass of BonusListActivity that fills in the network service, the cart and the org extra,
 * binds the toolbar and cart menu, and provides an intent builder. onCreate fills the fields in
 * init_ before super.onCreate and then sets the layout. The setContentView override fires
 * onViewChanged, which finds the toolbar and calls initActionBar and then init. The builder writes
 * the org under the key that injectExtras_ reads.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.scoreitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class BonusListActivity_ extends BonusListActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String ZAKA_ORG_EXTRA = "org";
    /**
     * Calls onViewChanged on this activity after each setContentView, once init_ has registered
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean. Nothing here fills it, so getBean returns null for
     * any class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this notifier so the registration in init_ targets it, then restores the
        // previous one after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the fields are injected, so the init triggered by this call sees zakaOrg.
        setContentView(ru.cynetro.android.zakazaka.R.layout.activity_restraunt_bonus_itemscore_list);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Extras are read before super.onCreate, so zakaOrg is already set when the parent's
        // onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each call re-runs init. Its fragment check keeps a second call from adding another
        // fragment, but the title is set again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builders for launching from a context, a platform fragment or a support fragment.
     */
    public static BonusListActivity_.IntentBuilder_ intent(Context context) {
        return new BonusListActivity_.IntentBuilder_(context);
    }

    public static BonusListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BonusListActivity_ .IntentBuilder_(fragment);
    }

    public static BonusListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new BonusListActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T > T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when nothing is stored under the class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the toolbar is bound, because init needs it for setSupportActionBar.
        toolbar = hasViews.internalFindViewById(ru.cynetro.android.zakazaka.R.id.toolbar);
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater_menuInflater = getMenuInflater();
        // Inflates the cart menu and keeps its action_cart item in menuItemCart.
        inflater_menuInflater.inflate(ru.cynetro.android.zakazaka.R.menu.cart, menu);
        menuItemCart = menu.findItem(ru.cynetro.android.zakazaka.R.id.action_cart);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes to onHomeClick and is reported as handled; other items go to
            // the parent.
            case android.R.id.home:
                BonusListActivity_.this.onHomeClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // If the org extra is missing, zakaOrg keeps its current value, which leaves it null on
        // first creation unless the parent sets it.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ZAKA_ORG_EXTRA)) {
                zakaOrg = ((ZakaOrg) extras_.getParcelable(ZAKA_ORG_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the org from a replacement intent without re-running init.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<BonusListActivity_ .IntentBuilder_>
    {

        /**
         * Only one of these is set, depending on the constructor used.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BonusListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment should be attached.
            super(fragment.getActivity(), BonusListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BonusListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an Activity context.
            // A plain context cannot return results, so it starts normally and ignores
            // requestCode.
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

        /**
         * The only extra this builder supports; show() chains it with get() to build the intent.
         */
        public BonusListActivity_.IntentBuilder_ zakaOrg(ZakaOrg zakaOrg) {
            return super.extra(ZAKA_ORG_EXTRA, zakaOrg);
        }

    }
}
