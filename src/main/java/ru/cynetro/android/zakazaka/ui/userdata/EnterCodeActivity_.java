/*
 * Concrete subclass of EnterCodeActivity that supplies what the parent expects from outside: it
 * injects the network service and the intent extras, binds every view field by id, wires the
 * repeat-SMS, wrong-number and home clicks, and then calls init. Binding is driven by
 * OnViewChangedNotifier: the activity registers itself as a listener during onCreate, and each
 * setContentView variant notifies it once the layout is set. The nested IntentBuilder_ builds the
 * launching intent with the three extras and starts the screen for a result from an activity, a
 * platform fragment or a support fragment.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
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

public final class EnterCodeActivity_ extends EnterCodeActivity implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Extra keys shared by IntentBuilder_ when writing and injectExtras_ when reading; changing
     * only one side loses the value.
     */
    public static final String EXTRA_PHONE_NUMBER_EXTRA = "extraPhoneNumber";
    public static final String IS_FROM_ORDERING_EXTRA = "isFromOrdering";
    public static final String NAME_EXTRA = "name";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Instances stored by class through putBean; getBean returns null for a class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is made current while init_ registers this activity, so the
        // registration lands on onViewChangedNotifier_; the previous notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so networkService and the extras are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and calls init; nothing
        // that touches views may run before this.
        setContentView(R.layout.activity_enter_code);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // casts it in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners only after the parent has set the
        // content, so lookups in onViewChanged find the new views.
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

    public static EnterCodeActivity_.IntentBuilder_ intent(Context context) {
        return new EnterCodeActivity_.IntentBuilder_(context);
    }

    public static EnterCodeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EnterCodeActivity_.IntentBuilder_(fragment);
    }

    public static EnterCodeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new EnterCodeActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T instance) {
        beans_.put(beanClass, instance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is looked up by its id; an id not present in the layout yields null for
        // that field.
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        layoutEnterCode = ((ScrollView) hasViews.internalFindViewById(R.id.layoutEnterCode));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        textViewLoginEnterCodeSentOnNumber = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewLoginEnterCodeSentOnNumber));
        textViewLoginEnterCodeRepeatSMS = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewLoginEnterCodeRepeatSMS));
        imageViewLoginEnterCodeTimer = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewLoginEnterCodeTimer));
        textViewLoginEnterCodeTimer = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewLoginEnterCodeTimer));
        editTextLoginEnterCodeCode = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextLoginEnterCodeCode));
        textViewEnterCodeMask = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEnterCodeMask));
        layoutCaptcha = ((LinearLayoutCompat) hasViews.internalFindViewById(R.id.layoutCaptcha));
        imageViewCaptcha = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewCaptcha));
        buttonSentCaptcha = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttonSentCaptcha));
        editTextEnterCaptcha = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextEnterCaptcha));
        textViewCaptchaRepeat = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCaptchaRepeat));
        {
            // The repeat-SMS label calls repeatSMS when tapped; the null check skips the wiring if
            // the layout lacks the view.
            View view = hasViews.internalFindViewById(R.id.textViewLoginEnterCodeRepeatSMS);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnterCodeActivity_.this.repeatSMS();
                    }
                });
            }
        }
        {
            // Taps on the timer label go to wrongPhoneNumber; the parent keeps this label disabled
            // while the countdown runs.
            View view = hasViews.internalFindViewById(R.id.textViewLoginEnterCodeTimer);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnterCodeActivity_.this.wrongPhoneNumber();
                    }
                });
            }
        }
        // init runs last because it uses the view fields bound above.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button routes to onHomeClick and is reported as handled; other items go
        // to the parent.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys present in the extras overwrite fields, so a missing key leaves the previous
     * value, which is null on first launch. The ordering flag is read back as a Serializable and
     * cast to Boolean.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(EXTRA_PHONE_NUMBER_EXTRA)) {
                extraPhoneNumber = extras_.getString(EXTRA_PHONE_NUMBER_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(IS_FROM_ORDERING_EXTRA)) {
                isFromOrdering = ((Boolean) extras_.getSerializable(IS_FROM_ORDERING_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras, so the fields follow the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<EnterCodeActivity_.IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, by the matching constructor;
         * startForResult checks them to decide which object launches the screen.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, EnterCodeActivity_.class);
        }

        /**
         * The fragment's activity serves as the context for building the intent.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EnterCodeActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EnterCodeActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Checks the support fragment, then the platform fragment, then an Activity context; e.g.
         * show called with an Activity goes through ActivityCompat. A context that is not an
         * Activity falls back to startActivity, which delivers no result, and the support-fragment
         * path passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
         * Each setter stores its value under the key that injectExtras_ reads and returns the
         * builder for chaining.
         */
        public EnterCodeActivity_.IntentBuilder_ extraPhoneNumber(String extraPhoneNumber) {
            return super.extra(EXTRA_PHONE_NUMBER_EXTRA, extraPhoneNumber);
        }

        public EnterCodeActivity_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        public EnterCodeActivity_.IntentBuilder_ isFromOrdering(Boolean isFromOrdering) {
            return super.extra(IS_FROM_ORDERING_EXTRA, isFromOrdering);
        }

    }

}
