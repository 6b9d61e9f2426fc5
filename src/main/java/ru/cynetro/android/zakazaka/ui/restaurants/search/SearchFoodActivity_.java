/*
 * Subclass that is actually started: it injects services and views into SearchFoodActivity and
 * supplies intent builders. onCreate registers this activity for view-change callbacks and sets
 * networkService and cartSingletone before super.onCreate runs. Its setContentView call then
 * triggers onViewChanged, which binds the toolbar, tabs, pager, flipper and retry button and only
 * then calls initActionBar and init. The options menu gets the cart item before the search item,
 * and IntentBuilder_ chooses how to start the activity for a result.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class SearchFoodActivity_
    extends SearchFoodActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This instance's own notifier; every setContentView overload calls it directly, whichever
     * notifier is current at that moment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by their class, with one instance per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ runs, so registerOnViewChangedListener
        // attaches this activity to it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the view fields and calls init(), so
        // the search screen is ready when onCreate returns.
        setContentView(R.layout.activity_search_food);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides the result, and a mismatched view type
        // fails with ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services are assigned before super.onCreate, so they are already set for any code
        // that runs inside it.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is set, so the view fields are rebound whichever
        // form of setContentView is used.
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
     * A static helper to get an intent to start this activity.
     *
     * @param context The context to be used for the intent.
     * @return The {@link IntentBuilder_}.
     */
    public static IntentBuilder_ intent(Context context) {
        return (new IntentBuilder_(context));
    }

    /**
     * A static helper to get an intent to start this activity.
     *
     * @param fragment The fragment to be used for the intent.
     * @return The {@link IntentBuilder_}.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return (new IntentBuilder_(fragment));
    }

    /**
     * A static helper to get an intent to start this activity.
     *
     * @param supportFragment The fragment (support) to be used for the intent.
     * @return The {@link IntentBuilder_}.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return (new IntentBuilder_(supportFragment));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean has been put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tabs = hasViews.internalFindViewById(R.id.tabsSearchFood);
        viewPager = hasViews.internalFindViewById(R.id.viewPagerSearchFood);
        viewFlipper = hasViews.internalFindViewById(R.id.viewFlipperSearchFood);
        // The retry button is optional; the click handler is only attached when the layout
        // contains it.
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry!= null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonRetryClick();
                }
            });
        }
        // These calls come after the lookups because init() uses viewPager, tabs and viewFlipper.
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart item is inflated and kept in menuItemCart first; super then adds the search
        // menu and configures its SearchView.
        getMenuInflater().inflate(R.menu.cart, menu);
        menuItemCart = menu.findItem(R.id.action_cart);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is consumed here, and every other item goes to the parent's
                // handling.
                onHomeClick();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; with the Context
         * constructor both stay null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchFoodActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchFoodActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchFoodActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then platform fragment, then the context;
            // lastOptions is passed on every path except the support-fragment one.
            androidx.fragment.app.Fragment fragmentSupport_ = this.fragmentSupport_;
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                Fragment fragment = this.fragment_;
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it is
                        // started with plain startActivity and the request code is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
