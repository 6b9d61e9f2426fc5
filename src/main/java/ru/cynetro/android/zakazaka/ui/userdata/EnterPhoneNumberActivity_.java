/*
 * Concrete activity that the show methods launch: it fills the parent's injected fields, binds
 * views and the send click, and routes activity results. onCreate first injects the network and
 * cart instances and the intent extras, then runs the parent's onCreate, then sets the layout.
 * Setting the layout fires onViewChanged, which looks up each view, attaches the send click, sets
 * up the action bar and calls init last, so init sees bound views, networkService and the extras.
 * IntentBuilder_ builds the launching intent, stores extras under the key constants, and starts it
 * from a fragment or an activity.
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
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class EnterPhoneNumberActivity_ extends EnterPhoneNumberActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Keys that IntentBuilder_ writes and injectExtras_ reads; the phone number travels under
     * "phone".
     */
    public static final String PHONE_NUMBER_EXTRA = "phone";
    public static final String NAME_EXTRA = "name";
    public static final String IS_FROM_ORDERING_EXTRA = "isFromOrdering";
    /**
     * Once content is set, tells registered listeners, here onViewChanged, to bind their views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for BeanHolder, keyed by class; getBean returns null for any class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ registers the listener, so the
        // registration goes to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so every field is already set when the parent's
        // lifecycle code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged through the override below, after all
        // injection is done.
        setContentView(R.layout.activity_enter_phone_number);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is the inherited field that init and profileSMS call.
        this.networkService = NetworkService_.getInstance_(this);
        this.cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so views are bound however the content is set.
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

    public static ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ intent(Context context) {
        return new ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants make the fragment the starter, so the fragment's own onActivityResult
     * receives the result.
     */
    public static ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_(fragment);
    }

    public static ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast: the map holds whatever putBean stored for that class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound first because the click listener, the action bar setup and init all use
        // them.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        rootView = hasViews.internalFindViewById(R.id.rootView);
        layoutEnterPhone = (ScrollView) hasViews.internalFindViewById(R.id.layoutEnterPhone);
        editTextLoginEnterNumberPhoneNumber = (AppCompatEditText) hasViews.internalFindViewById(R.id.editTextLoginEnterNumberPhoneNumber);
        textViewEnterPhoneNumberMask = (AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEnterPhoneNumberMask);
        buttonLoginEnterNumberSentSMS = (AppCompatButton) hasViews.internalFindViewById(R.id.buttonLoginEnterNumberSentSMS);
        layoutCaptcha = (LinearLayoutCompat) hasViews.internalFindViewById(R.id.layoutCaptcha);
        imageViewCaptcha = (AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewCaptcha);
        buttonSentCaptcha = (AppCompatButton) hasViews.internalFindViewById(R.id.buttonSentCaptcha);
        editTextEnterCaptcha = (AppCompatEditText) hasViews.internalFindViewById(R.id.editTextEnterCaptcha);
        textViewCaptchaRepeat = (AppCompatTextView) hasViews.internalFindViewById(R.id.textViewCaptchaRepeat);
        {
            // Looked up again for the listener; a layout without this id simply gets no click
            // handler.
            View view = hasViews.internalFindViewById(R.id.buttonLoginEnterNumberSentSMS);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileSMS();
                    }
                });
            }
        }
        initActionBar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes to onHomeClick; any other item is left to the parent.
            case android.R.id.home:
                onHomeClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only keys that are present overwrite fields, so absent extras keep their current values;
     * isFromOrdering is read back as a Serializable Boolean.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PHONE_NUMBER_EXTRA)) {
                phoneNumber = extras_.getString(PHONE_NUMBER_EXTRA);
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
        super.setIntent(newIntent);
        // Re-reads the extras so a replaced intent updates the fields; init is not run again.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 711 is dispatched; every other code is ignored once the parent has
        // seen it.
        switch (requestCode) {
            case 711:
                onResultEnterCode(resultCode);
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity starts the screen without asking for a
            // result, so no result comes back.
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
         * Each extra setter returns the builder so calls can be chained.
         */
        public ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ phoneNumber(String phoneNumber) {
            return super.extra(PHONE_NUMBER_EXTRA, phoneNumber);
        }

        public ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        public ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity_.IntentBuilder_ isFromOrdering(Boolean isFromOrdering) {
            return super.extra(IS_FROM_ORDERING_EXTRA, isFromOrdering);
        }

    }

}
