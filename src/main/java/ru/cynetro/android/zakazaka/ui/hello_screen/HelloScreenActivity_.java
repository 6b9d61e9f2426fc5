/*
 * Extends HelloScreenActivity to inject its services, bind its views, route the toolbar home
 * button and provide an intent builder. onCreate installs this activity's view-change notifier
 * while injection runs, then sets the layout. Every setContentView call fires onViewChanged, which
 * fills the view fields from the layout and only then calls initActionBar and init. A per-instance
 * bean map is kept for the BeanHolder contract.
 */
package ru.cynetro.android.zakazaka.ui.hello_screen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import ru.cynetro.android.zakazaka.snow.SnowView;

public final class HelloScreenActivity_
    extends HelloScreenActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the listener registered inside init_ lands on it;
        // the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so networkService and cartSingletone are already set when the
        // base onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier is restored. The view fields stay null during super.onCreate
        // and are bound only here, through onViewChanged.
        setContentView(R.layout.activity_hello_screen);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup hook that onViewChanged uses through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both services come from their getInstance_ factories, which receive this activity as
        // context.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the view fields are rebound whichever
        // overload sets the content.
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

    public static HelloScreenActivity_.IntentBuilder_ intent(Context context) {
        return new HelloScreenActivity_.IntentBuilder_(context);
    }

    public static HelloScreenActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new HelloScreenActivity_.IntentBuilder_(fragment);
    }

    public static HelloScreenActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new HelloScreenActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // One bean per class key. A class never put returns null, and the cast is unchecked, so a
        // mismatched type fails only where the caller uses the result.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Each cast assumes the view with that id in the current layout has that type. A missing id
     * leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        imageViewHelloLogo = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloLogo));
        imageViewDeliveryLogo = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewDeliveryLogo));
        textViewHello = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewHello));
        imageViewHelloTable = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloTable));
        snowView = ((SnowView) hasViews.internalFindViewById(R.id.snowView));
        imageViewTimeBackground = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewTimeBackground));
        imageViewHelloMorningSun = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloMorningSun));
        imageViewHelloDaySun = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDaySun));
        imageViewHelloMoonLight = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloMoonLight));
        imageViewHelloMoon = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloMoon));
        imageViewHelloStar = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloStar));
        imageSanta = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageSanta));
        imageViewHelloDoubleClouds = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDoubleClouds));
        imageViewHelloOneCloud = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloOneCloud));
        imageLeftTree = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageLeftTree));
        imageRightTrees = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageRightTrees));
        imageViewHelloDish1Morning = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish1Morning));
        imageViewHelloDish2Morning = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish2Morning));
        imageViewHelloDish3Morning = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish3Morning));
        imageViewHelloDish4Morning = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish4Morning));
        imageViewHelloDish1Day = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish1Day));
        imageViewHelloDish2Day = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish2Day));
        imageViewHelloDish3Day = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish3Day));
        imageViewHelloDish4Day = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish4Day));
        imageOrange = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageOrange));
        imageViewHelloDish1Night = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish1Night));
        imageViewHelloDish2Night = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish2Night));
        imageViewHelloDish3Night = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish3Night));
        imageViewHelloDish4Night = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewHelloDish4Night));
        // Runs after all fields are assigned because initActionBar and init rely on the bound
        // views, including toolbar.
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here and reported as consumed. Every other item
        // goes to the base implementation.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelloScreenActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on the constructor used.
         * startForResult uses it so the result returns to that fragment instead of its activity.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelloScreenActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the launch context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), HelloScreenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HelloScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in this order: support fragment (intent and request code only),
         * platform fragment with options, then an Activity context through ActivityCompat. A
         * non-Activity context cannot receive results, so it falls back to a plain startActivity
         * and drops the request code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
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

    }

}
