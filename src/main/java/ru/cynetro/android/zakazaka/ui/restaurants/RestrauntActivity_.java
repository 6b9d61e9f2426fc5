/*
 * Wires the restaurant screen: onCreate injects the network service, the cart singleton and the
 * six launch extras before RestrauntActivity's own onCreate reads them, then sets activity_orgs,
 * whose onViewChanged binds the pager, the tab strip, the progress flipper and the toolbar,
 * attaches the retry button and calls initActionBar and init. The cart menu is inflated first and
 * its item kept in menuItemCart; RestrauntActivity adds its search menu after it.
 * IntentBuilder_ is what RestrauntActivity.show uses.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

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

/**
 * Intents have to name this subclass, because only it injects the six extras, the service beans
 * and the views into RestrauntActivity's fields.
 */
public final class RestrauntActivity_
    extends RestrauntActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key pairs one IntentBuilder_ setter with one read in injectExtras_. The builder writes
     * the same type that injectExtras_ reads, so orgId(42L) is stored as a long and read back as
     * 42.
     */
    public static final String EXTRA_CODE_EXTRA = "extraCode";
    public static final String OPENED_PAGE_EXTRA = "openedPage";
    public static final String ORG_ID_EXTRA = "orgId";
    public static final String TITLE_EXTRA = "title";
    public static final String CODE_EXTRA = "code";
    public static final String IS_WORK_EXTRA = "isWork";
    /**
     * Per-activity notifier. Every setContentView override notifies the listeners registered on
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean with one entry per class; a later put for the same class replaces
     * the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, init_ registers this activity on it; the previous
        // global notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras and services must be in place before super.onCreate, because
        // RestrauntActivity's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and init run after the whole onCreate chain.
        setContentView(R.layout.activity_orgs);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the window content, so it returns null before activity_orgs is set.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        // Reads the launch intent once, here; setIntent reads later intents.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three setContentView overloads re-runs onViewChanged, which rebinds the
        // fields, attaches a new retry listener and calls init again.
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

    /**
     * The fragment overloads take fragment.getActivity() as the context, so the fragment must be
     * attached at that point.
     */
    public static RestrauntActivity_.IntentBuilder_ intent(Context context) {
        return new RestrauntActivity_.IntentBuilder_(context);
    }

    public static RestrauntActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RestrauntActivity_.IntentBuilder_(fragment);
    }

    public static RestrauntActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RestrauntActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are bound before initActionBar and init, so both see them. An id missing from
        // the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        tabs = ((PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.tabs));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper));
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        // The layout may lack buttonRetry; in that case no listener is attached and nothing fails.
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The outer instance is named explicitly so the call reaches
                    // RestrauntActivity's onButtonRetryClick and not a method of the anonymous
                    // listener.
                    RestrauntActivity_.this.onButtonRetryClick();
                }

            }
            );
        }
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart menu is inflated first, so its item comes before any items the superclass adds.
        getMenuInflater().inflate(R.menu.cart, menu);
        // menuItemCart is assigned before super.onCreateOptionsMenu, so RestrauntActivity's
        // override can already use it. The superclass's return value decides whether the menu is
        // shown.
        menuItemCart = menu.findItem(R.id.action_cart);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar calls ParentActivity's onHomeClick and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each field is overwritten only when its key is present; showDialogNotWork passes only
     * orgId, title, code and isWork.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_CODE_EXTRA)) {
                extraCode = extras_.getString(EXTRA_CODE_EXTRA);
            }
            if (extras_.containsKey(OPENED_PAGE_EXTRA)) {
                // A missing openedPage leaves the field at 0, and a missing isWork leaves it
                // false. A value stored with a type other than the getter's yields Bundle's
                // default instead of an exception.
                openedPage = extras_.getInt(OPENED_PAGE_EXTRA);
            }
            if (extras_.containsKey(ORG_ID_EXTRA)) {
                orgId = extras_.getLong(ORG_ID_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(CODE_EXTRA)) {
                code = extras_.getString(CODE_EXTRA);
            }
            if (extras_.containsKey(IS_WORK_EXTRA)) {
                isWork = extras_.getBoolean(IS_WORK_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent overwrites only the fields whose keys it carries; the others keep the
        // values from the earlier intent.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RestrauntActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor used, and it chooses the starter in
         * startForResult.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RestrauntActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RestrauntActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RestrauntActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment first, then platform fragment, then Activity context,
            // then plain startActivity. Only the first route omits lastOptions. In the last route
            // no result can come back, because the context is not an Activity.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition after the start.
            return new PostActivityStarter(context);
        }

        public RestrauntActivity_.IntentBuilder_ extraCode(String extraCode) {
            return super.extra(EXTRA_CODE_EXTRA, extraCode);
        }

        public RestrauntActivity_.IntentBuilder_ openedPage(int openedPage) {
            // Stored as an int to match getInt.
            return super.extra(OPENED_PAGE_EXTRA, openedPage);
        }

        public RestrauntActivity_.IntentBuilder_ orgId(long orgId) {
            return super.extra(ORG_ID_EXTRA, orgId);
        }

        public RestrauntActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public RestrauntActivity_.IntentBuilder_ code(String code) {
            return super.extra(CODE_EXTRA, code);
        }

        public RestrauntActivity_.IntentBuilder_ isWork(boolean isWork) {
            // Stored as a boolean to match getBoolean in injectExtras_.
            return super.extra(IS_WORK_EXTRA, isWork);
        }

    }

}
