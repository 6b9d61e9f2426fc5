/*
 * Subclass that supplies the base screen's view binding, extra injection and launching through the
 * AndroidAnnotations API. onCreate swaps in this instance's notifier, registers itself and reads
 * the org extra before the base onCreate runs. setContentView then notifies onViewChanged, which
 * looks up the views, attaches the two button handlers and only then calls init(). That order
 * ensures org and every view field are set before init() reads them. IntentBuilder_ builds the
 * launching intent and starts the screen for a result from an activity or from either kind of
 * fragment.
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
import android.widget.Spinner;
import android.widget.TimePicker;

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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public final class SetPreorderTimeActivity_ extends SetPreorderTimeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key for the org parcelable; the builder's org() writes under the same literal.
     */
    public static final String ORG_EXTRA = "org";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced so that the registration in init_ goes to this
        // instance's notifier, and it is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content here triggers onViewChanged through the overridden setContentView,
        // which ends by calling init().
        setContentView(R.layout.activity_set_preorder_time);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so org is already set by the time the views are bound.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies listeners only after the content is set, so the view
     * lookups can find their ids.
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

    public static SetPreorderTimeActivity_.IntentBuilder_ intent(Context context) {
        return new SetPreorderTimeActivity_.IntentBuilder_(context);
    }

    public static SetPreorderTimeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SetPreorderTimeActivity_.IntentBuilder_(fragment);
    }

    public static SetPreorderTimeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SetPreorderTimeActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for any class never stored through putBean; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds the views by id, attaches onClickDone and onCancelClick to the done and reset buttons
     * when those buttons are present, and then calls init().
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        timePicker = ((TimePicker) hasViews.internalFindViewById(R.id.timePicker));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        spinnerPreorderDate = ((Spinner) hasViews.internalFindViewById(R.id.spinnerSetPreorderDate));
        textViewOrderingAvailableDelivaryTime = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewOrderingAvailableDelivaryTime));
        View view_buttonOrderingPreorderSelectDate = hasViews.internalFindViewById(R.id.buttonOrderingPreorderSelectDate);
        View view_buttonOrderingPreorderResetDate = hasViews.internalFindViewById(R.id.buttonOrderingPreorderResetDate);
        if (view_buttonOrderingPreorderSelectDate!= null) {
            view_buttonOrderingPreorderSelectDate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetPreorderTimeActivity_.this.onClickDone();
                }

            }
            );
        }
        if (view_buttonOrderingPreorderResetDate!= null) {
            view_buttonOrderingPreorderResetDate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SetPreorderTimeActivity_.this.onCancelClick();
                }

            }
            );
        }
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up/home item finishes through onHomeClick; every other item goes to the
        // base handling.
        if (android.R.id.home == item.getItemId()) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves org unchanged when the intent has no extras or no org key.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ORG_EXTRA)) {
                this.org = ((ZakaOrg) extras_.getParcelable(ORG_EXTRA));
            }
        }
    }

    /**
     * Re-reads org from a replacement intent; view binding and init() do not run again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SetPreorderTimeActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SetPreorderTimeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SetPreorderTimeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SetPreorderTimeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in priority order: support fragment, then platform fragment, then an
         * Activity context. A non-Activity context can only call startActivity, so no result comes
         * back, and the support-fragment path passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Adds the org as an extra keyed "org", the key that injectExtras_ reads.
         */
        public SetPreorderTimeActivity_.IntentBuilder_ org(ZakaOrg org) {
            return ((SetPreorderTimeActivity_.IntentBuilder_) super.extra("org", org));
        }

    }

}
