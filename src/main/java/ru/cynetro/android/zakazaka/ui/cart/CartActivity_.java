/*
 * Wires the cart screen: onCreate injects the network service and the cart singleton, then sets
 * activity_cart, whose onViewChanged binds the list, the bottom panel, the empty view and the
 * progress flipper, attaches the make-order and retry buttons and calls initActionBar and init.
 * The ordering screen's result (CommonConstants.ORDER_ACTIVITY) goes to onOrderResult.
 */
package ru.cynetro.android.zakazaka.ui.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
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
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;
import ru.cynetro.android.zakazaka.utils.CommonConstants;

/**
 * Injected form of CartActivity: the fields it assigns and the handlers it calls are declared in
 * CartActivity. It keeps its own view notifier and bean map.
 */
public final class CartActivity_
    extends CartActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_; every setContentView variant notifies it, so each
     * content change reruns onViewChanged, which rebinds every view and calls init again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Filled only through putBean and read through getBean; a class that was never put gives null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ and super.onCreate run, this activity's notifier is the current one, so
        // registerOnViewChangedListener in init_ attaches to it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are injected before super.onCreate, so CartActivity.onCreate already sees
        // networkService and cartSingletone.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // After super.onCreate, so CartActivity's private bus exists when init requests the cart.
        setContentView(R.layout.activity_cart);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; an id missing from the current layout gives null, which
        // the two click-listener checks rely on.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both singletons are fetched with this activity as the context.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The framework call comes first so the new views exist; notifying before it would bind
        // every field to null.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same order as the resource variant: set the content, then rebind.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same order again for a plain view.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starts the intent from a context; startForResult then launches through the activity if the
     * context is one.
     */
    public static CartActivity_.IntentBuilder_ intent(Context context) {
        return new CartActivity_.IntentBuilder_(context);
    }

    /**
     * The builder remembers the platform fragment, so a result comes back to that fragment.
     */
    public static CartActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CartActivity_.IntentBuilder_(fragment);
    }

    /**
     * The builder remembers the support fragment, which startForResult prefers over every other
     * launcher.
     */
    public static CartActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CartActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; putBean's signature ties each stored value to its class key, so the cast
        // holds for values put through it.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs after each setContentView: binds each field to its id in activity_cart and attaches the
     * two click handlers. initActionBar and init come last, so every field is bound before they
     * run.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper));
        recyclerView = ((EndlessRecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        viewCartButtonBlock = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewCartButtonBlock));
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        imageViewEmptyIcon = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewEmptyIcon));
        textViewEmptyMainMessageWithIcon = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEmptyMainMessageWithIcon));
        textViewEmptyDescription = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEmptyDescription));
        root = ((ViewGroup) hasViews.internalFindViewById(R.id.root));
        textViewCartTotalValue = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartTotalValue));
        textViewCartDeliveryValue = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartDeliveryValue));
        textViewCartCantOrder = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartCantOrder));
        textViewCartBallsAmount = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartBallsAmount));
        textViewCartDiscountValue = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartDiscountValue));
        textViewCartDiscountlTitle = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCartDiscountlTitle));
        cartBottomPanelShadow = hasViews.internalFindViewById(R.id.cartBottomPanelShadow);
        View view_buttonCartMakeOrder = hasViews.internalFindViewById(R.id.buttonCartMakeOrder);
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        // A layout without the make-order button leaves it null, and no listener is set.
        if (view_buttonCartMakeOrder != null) {
            view_buttonCartMakeOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartActivity_.this.onMakeOrderClick();
                }

            }
            );
        }
        // Same for the retry button: it is optional in the layout.
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartActivity_.this.onRetryClick();
                }

            }
            );
        }
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; it is consumed here and goes to
        // onHomeClick, and every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; only ORDER_ACTIVITY is then routed, with
        // resultCode and data unchanged, and any other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CommonConstants.ORDER_ACTIVITY:
                onOrderResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the intent for CartActivity_; the constructor used decides which of the two fragment
     * fields, if either, is set.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CartActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CartActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context is taken from the fragment's activity when the builder is made, so the
            // fragment must be attached then.
            super(fragment.getActivity(), CartActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CartActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result back, so the
                        // screen is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context for any follow-up after the launch.
            return new PostActivityStarter(context);
        }

    }

}
