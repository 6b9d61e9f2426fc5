/*
 * Extends the ordering screen with the wiring it needs: it injects the network service and cart
 * singletons, reads the "org" extra, finds the views, binds the order button and routes activity
 * results to the parent's handlers. In onCreate, dependencies and extras are injected first; the
 * setContentView call then notifies onViewChanged, which binds the views and calls init(), so
 * init() always runs with org and the views in place. IntentBuilder_ builds the launching intent
 * and starts it from a support fragment, a platform fragment or an activity.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class OrderingActivity_ extends OrderingActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate makes it the current one so that the listener registration
     * in init_ attaches this activity to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra key read in onActivityResult for the preorder time returned by the picker.
     */
    public static final String DATETIME_EXTRA = "datetime";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so notifiers of other instances
        // are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, after injection, so the resulting onViewChanged and its init() can use org
        // and the singletons.
        setContentView(R.layout.activity_ordering);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Must run before super.onCreate and setContentView, because onViewChanged and init() read
     * networkService, cartSingletone and org.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies the listeners, so a layout set again binds the views
     * and calls init() again.
     */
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

    /**
     * Extra key read in onActivityResult for the order id returned by the payment page.
     */
    public final static String ORDER_ID_EXTRA = "orderId";
    public final static String ORG_EXTRA = "org";

    /**
     * Beans held by this activity, keyed by their class; getBean returns null for a class that was
     * never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public static OrderingActivity_.IntentBuilder_ intent(Context context) {
        return new OrderingActivity_.IntentBuilder_(context);
    }

    public static OrderingActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OrderingActivity_.IntentBuilder_(supportFragment);
    }

    public static OrderingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new OrderingActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T>
    T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T>
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Finds the views by id, binds the order button to onMakeOrderClick, and then calls
     * initActionBar and init(), after toolbar and recyclerView have been assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        buttomOrderingMakeOrder = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttomOrderingMakeOrder));
        rootView = hasViews.internalFindViewById(R.id.rootView);
        if (buttomOrderingMakeOrder!= null) {
            buttomOrderingMakeOrder.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderingActivity_.this.onMakeOrderClick();
                }

            }
            );
        }
        // Must follow the lookups, because the parent's setup works on the toolbar and
        // recyclerView found above.
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves org unchanged when the intent has no extras or no "org" key.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("org")) {
                org = ((ZakaOrg) extras_.getParcelable("org"));
            }
        }
    }

    /**
     * Replacing the intent reads the extras again, so org follows the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Routes each request code to the matching handler in OrderingActivity; the parent's
     * onActivityResult runs first and unknown codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1337:
                {
                    // A missing intent or extras becomes an empty Bundle, so getLong gives 0 and
                    // getString gives null instead of failing.
                    Bundle extras = (data != null && data.getExtras() != null)?data.getExtras():new Bundle();
                    long orderId = extras.getLong("orderId");
                    onResultPayOnWebsite(resultCode, orderId);
                }
                break;
            case 812:
                onChangeNumberResult();
                break;
            case 888:
                onResultGeoMap(resultCode);
                break;
            case 932:
                {
                    Bundle extras = (data != null && data.getExtras() != null)?data.getExtras():new Bundle();
                    String date = extras.getString("datetime");
                    onResult(resultCode, date);
                }
                break;
            case 696:
                onResultSearch(resultCode, data);
                break;
            case 712:
                onResultLogin(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the intent for this activity; the org method puts the organisation under "org", the
     * key that injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderingActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, OrderingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OrderingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), OrderingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment if there is one, then the platform fragment, then the
         * activity; the support fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
            else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
                else {
                    // A context that is not an Activity can only call startActivity, so no result
                    // comes back for requestCode.
                    if ((context instanceof Activity)) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    }
                    else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the organisation under the same "org" key that injectExtras_ reads on launch.
         */
        public OrderingActivity_.IntentBuilder_ org(ZakaOrg org) {
            return super.extra("org", org);
        }

    }

}
