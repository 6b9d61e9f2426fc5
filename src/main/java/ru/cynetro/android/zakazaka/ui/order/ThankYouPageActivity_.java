/*
 * Binds the order status screen to its extras, its layout and its shared services, and offers a
 * builder that launches it. onCreate swaps in this activity's view notifier, injects the network
 * service, cart and extras, runs the parent's onCreate, restores the previous notifier and only
 * then sets the layout. Setting any content view triggers onViewChanged, which looks up the views,
 * wires the open-restaurants and retry buttons and finally calls initActionBar and init, so init
 * always sees orderId and the bound views. IntentBuilder_ writes orderId and isShouldLoading into
 * the intent and starts the activity from a context, an activity or either kind of fragment.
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
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class ThankYouPageActivity_
    extends ThankYouPageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys read back by injectExtras_; IntentBuilder_ writes its extras under these same names.
     */
    public final static String ORDER_ID_EXTRA = "orderId";
    public final static String IS_SHOULD_LOADING_EXTRA = "isShouldLoading";
    /**
     * Collects the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for BeanHolder, keyed by class, so putting a second bean of the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and the parent's onCreate, so listeners
        // registered then attach to this activity; the previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services and extras are in place before super.onCreate runs and before the layout
        // triggers init.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged and therefore init, before onResume polls
        // for the first time.
        setContentView(R.layout.activity_order_status);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout; onViewChanged null-checks only
        // the two buttons.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the listeners, so the views are bound whichever
        // form of layout is used.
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

    public static ThankYouPageActivity_.IntentBuilder_ intent(Context context) {
        return new ThankYouPageActivity_.IntentBuilder_(context);
    }

    public static ThankYouPageActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ThankYouPageActivity_.IntentBuilder_(fragment);
    }

    public static ThankYouPageActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ThankYouPageActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id.
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper));
        imageOrderAccepted = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageOrderAccepted));
        rootView = hasViews.internalFindViewById(R.id.rootView);
        textViewOrderStatusTitle = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewOrderStatusTitle));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            View view = hasViews.internalFindViewById(R.id.buttonOrderStatusOpenRestrList);
            if (view!= (null)) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ThankYouPageActivity_.this.onOpenRestListClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonRetry);
            if (view!= (null)) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ThankYouPageActivity_.this.onRetryClick();
                    }

                }
                );
            }
        }
        // Action bar setup and init run last, after all fields and click listeners are in place.
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes to onHomeClick; other items fall through to the parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onHomeClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Missing extras leave the fields unchanged, so orderId stays 0 and isShouldLoading stays
        // false by default.
        if (extras_!= (null)) {
            if (extras_.containsKey(ORDER_ID_EXTRA)) {
                orderId = extras_.getLong(ORDER_ID_EXTRA);
            }
            if (extras_.containsKey(IS_SHOULD_LOADING_EXTRA)) {
                isShouldLoading = extras_.getBoolean(IS_SHOULD_LOADING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again whenever the intent is replaced, so orderId and isShouldLoading
        // follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ThankYouPageActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; startForResult starts
         * through it when present.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ThankYouPageActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment must be attached, since its activity serves as the context.
            super(fragment.getActivity(), ThankYouPageActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ThankYouPageActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the support fragment, then the platform fragment, then an Activity
            // context; a plain context can only start the activity without a result.
            if (fragmentSupport_!= (null)) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= (null)) {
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

        public ThankYouPageActivity_.IntentBuilder_ orderId(long orderId) {
            // Stores the id under ORDER_ID_EXTRA; the cast keeps the fluent chain typed as this
            // builder.
            return ((ThankYouPageActivity_.IntentBuilder_) super.extra(ORDER_ID_EXTRA, orderId));
        }

        public ThankYouPageActivity_.IntentBuilder_ isShouldLoading(boolean isShouldLoading) {
            return ((ThankYouPageActivity_.IntentBuilder_) super.extra(IS_SHOULD_LOADING_EXTRA, isShouldLoading));
        }

    }

}
