/*
 * Wires the order tracking screen: onCreate injects the network service, the cart singleton and
 * the "orderId" extra, then sets activity_order_tracking, whose onViewChanged binds the toolbar,
 * the status and courier texts and the map block and calls initActionBar and init.
 * IntentBuilder_ is what OrderTrackingActivity.show uses.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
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

/**
 * Every launch intent must name this class, because only here are the extra, the service beans and
 * the views injected into OrderTrackingActivity's fields.
 */
public final class OrderTrackingActivity_
    extends OrderTrackingActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The same key is written by IntentBuilder_.orderId and read by injectExtras_. An id put under
     * any other key leaves orderId at 0.
     */
    public static final String ORDER_ID_EXTRA = "orderId";
    /**
     * Per-activity notifier. Listeners registered while it is installed are called whenever one of
     * the setContentView overrides runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean and is keyed by class, so it holds one bean per class; a second
     * put replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs inside the swap, so this activity registers as a listener on its own
        // notifier; the previous global notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so networkService and orderId are already set
        // when OrderTrackingActivity.onCreate and ParentActivity run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the event bus is registered before the views are bound
        // and before onResume sends the first request.
        setContentView(R.layout.activity_order_tracking);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks in the window content, so it returns null for any id before the layout is set.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is the service through which getStatus sends order.status.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so replacing the content again re-binds the views and calls
        // init again, which requests the map once more.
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

    public static OrderTrackingActivity_.IntentBuilder_ intent(Context context) {
        return new OrderTrackingActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment constructors use fragment.getActivity() as the context, so the fragment has to
     * be attached to an activity.
     */
    public static OrderTrackingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new OrderTrackingActivity_.IntentBuilder_(fragment);
    }

    public static OrderTrackingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new OrderTrackingActivity_.IntentBuilder_(supportFragment);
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
        // Views are bound before initActionBar and init, so both can use them. An id missing from
        // the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        textViewOrderTrackingStatus = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewOrderTrackingStatus));
        textViewOrderTrackingCourier = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewOrderTrackingCourier));
        layoutOrderTrackingMap = hasViews.internalFindViewById(R.id.layoutOrderTrackingMap);
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes to ParentActivity's onHomeClick, and the event is consumed.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Without the key, orderId keeps its previous value, which is 0 on first creation.
            if (extras_.containsKey(ORDER_ID_EXTRA)) {
                orderId = extras_.getLong(ORDER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces orderId, and the next getStatus call then polls the new order.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderTrackingActivity_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fields, and that choice decides who
         * starts the activity in startForResult.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderTrackingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), OrderTrackingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), OrderTrackingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment gets the result in its own onActivityResult; this call passes no
            // lastOptions. Next comes a platform fragment, then an Activity context. Any other
            // context can only use plain startActivity, so no result comes back.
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
            return new PostActivityStarter(context);
        }

        public OrderTrackingActivity_.IntentBuilder_ orderId(long orderId) {
            // Stored as a long, which matches the getLong in injectExtras_.
            return super.extra(ORDER_ID_EXTRA, orderId);
        }

    }

}
