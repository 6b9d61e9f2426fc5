/*
 * Concrete activity that ConstructorActivity.show starts. It injects the network and cart
 * singletons and the intent extras, inflates the layout, then binds views and click handlers
 * through the OnViewChangedNotifier callback. Every setContentView fires notifyViewChanged, which
 * calls onViewChanged. That method looks up the four views, wires the close, decrement, increment
 * and order buttons to the parent's methods, and finally calls init(). IntentBuilder_ writes the
 * extras under the same keys that injectExtras_ reads back.
 */
package ru.cynetro.android.zakazaka.ui.constructor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;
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

public final class ConstructorActivity_
    extends ConstructorActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean registry for the BeanHolder contract. It is keyed by class, so a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's own while init_ and the
        // parent's onCreate run. As a result, registerOnViewChangedListener in init_ attaches to
        // onViewChangedNotifier_. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent's onCreate, so bus registration, the singletons and the extras are
        // all in place before onViewChanged runs init().
        setContentView(R.layout.activity_constructor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T for the given id fails with a ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection runs before the parent's onCreate, so networkService and the extras are set
        // before any later step uses them.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content-view overload notifies listeners. Replacing the layout therefore rebinds
        // the views and click handlers and runs init() again.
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

    public static ConstructorActivity_ .IntentBuilder_ intent(Context context) {
        return new ConstructorActivity_ .IntentBuilder_(context);
    }

    public static ConstructorActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ConstructorActivity_ .IntentBuilder_(fragment);
    }

    public static ConstructorActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConstructorActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Retrieve an instance of the given bean class that has been injected in
     * this object.
     * 
     * @param beanClass
     *      the class of the desired bean
     * @return
     *      an instance of the desired bean
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never passed to putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up on the object passed in, which here is this activity. A field stays
        // null if the layout lacks its id, and the parent's init() uses these fields without a
        // null check.
        textViewItemName = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewItemName));
        textViewPriceWithAddons = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewPriceWithAddons));
        textViewItemCount = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewItemCount));
        viewFlipperItemCount = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperItemCount));
        View view_closeConstructor = hasViews.internalFindViewById(R.id.closeConstructor);
        View view_buttonItemDec = hasViews.internalFindViewById(R.id.buttonItemDec);
        View view_buttonItemInc = hasViews.internalFindViewById(R.id.buttonItemInc);
        View view_buttonMakeAnOrder = hasViews.internalFindViewById(R.id.buttonMakeAnOrder);
        // Click views are optional: a missing id just leaves that action unwired.
        if (view_closeConstructor!= null) {
            view_closeConstructor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConstructorActivity_ .this.closeConstructor();
                }

            }
            );
        }
        if (view_buttonItemDec!= null) {
            view_buttonItemDec.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConstructorActivity_ .this.minesItem();
                }

            }
            );
        }
        if (view_buttonItemInc!= null) {
            view_buttonItemInc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConstructorActivity_ .this.plusItem();
                }

            }
            );
        }
        if (view_buttonMakeAnOrder!= null) {
            view_buttonMakeAnOrder.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConstructorActivity_ .this.makeAnOrder();
                }

            }
            );
        }
        // Called last, so every field assigned above is available to the parent's init().
        init();
    }

    /**
     * Only keys present in the bundle overwrite a field. With absent keys or a null bundle,
     * extraItemID and extraItemCost stay at 0 and extraItemName stays null, unless an earlier call
     * set them.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ConstructorActivity_ .EXTRA_ITEM_ID_EXTRA)) {
                extraItemID = extras_.getLong(ConstructorActivity_ .EXTRA_ITEM_ID_EXTRA);
            }
            if (extras_.containsKey(ConstructorActivity_ .EXTRA_ITEM_NAME_EXTRA)) {
                extraItemName = extras_.getString(ConstructorActivity_ .EXTRA_ITEM_NAME_EXTRA);
            }
            if (extras_.containsKey(ConstructorActivity_ .EXTRA_ITEM_COST_EXTRA)) {
                extraItemCost = extras_.getInt(ConstructorActivity_ .EXTRA_ITEM_COST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras keeps the fields in step with a replaced intent.
        injectExtras_();
    }

    /**
     * ConstructorFragment.init reads the id with the literal "extraItemID", so this key must stay
     * equal to it.
     */
    public final static String EXTRA_ITEM_ID_EXTRA = "extraItemID";
    public final static String EXTRA_ITEM_NAME_EXTRA = "extraItemName";
    public final static String EXTRA_ITEM_COST_EXTRA = "extraItemCost";

    /**
     * Fluent builder over ActivityIntentBuilder. Each extra setter returns the builder, so calls
     * chain as in ConstructorActivity.show.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConstructorActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConstructorActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, and the fragment is kept so startForResult can
            // launch through it.
            super(fragment.getActivity(), ConstructorActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConstructorActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing order is support fragment first, then platform fragment, then an Activity
            // context via ActivityCompat. A non-Activity context can only use startActivity, so
            // requestCode is dropped there. lastOptions are not passed on the support fragment
            // path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // The returned starter wraps the builder's context.
            return new PostActivityStarter(context);
        }

        public ConstructorActivity_ .IntentBuilder_ extraItemID(long extraItemID) {
            return super.extra(EXTRA_ITEM_ID_EXTRA, extraItemID);
        }

        public ConstructorActivity_ .IntentBuilder_ extraItemName(String extraItemName) {
            return super.extra(EXTRA_ITEM_NAME_EXTRA, extraItemName);
        }

        public ConstructorActivity_ .IntentBuilder_ extraItemCost(int extraItemCost) {
            return super.extra(EXTRA_ITEM_COST_EXTRA, extraItemCost);
        }

    }

}
