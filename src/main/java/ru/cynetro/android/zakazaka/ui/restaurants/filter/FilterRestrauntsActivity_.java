/*
 * Adds the wiring to the restaurant filter screen. onCreate fills networkService and the
 * "filterParams" extra into inherited fields before the superclass runs, then sets the layout. The
 * setContentView override fires onViewChanged, which binds the toolbar, list and flipper, hooks
 * the retry and accept buttons, and only then calls init(), so init() always sees bound views.
 * Menu selections route to onHomeClick and onClearFilterClick. The nested IntentBuilder_ builds
 * the Intent that opens this screen, putting FilterParams under the key that injectExtras_ later
 * reads.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.filter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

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
import ru.cynetro.android.zakazaka.model.FilterParams;

public final class FilterRestrauntsActivity_
    extends FilterRestrauntsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key written by IntentBuilder_.filterParams. injectExtras_ reads the same text as a literal,
     * so renaming the key means changing both places, or filterParams arrives unset.
     */
    public static final String FILTER_PARAMS_EXTRA = "filterParams";
    /**
     * Owned by this instance. onCreate makes it the current notifier so that
     * registerOnViewChangedListener in init_ attaches here, and every setContentView variant fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean. It is keyed by class, so putting a second bean of the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current before is saved and put back once super.onCreate returns.
        // The swap lasts only while init_ and the superclass's onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so networkService and filterParams are already set
        // when the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, and this call triggers onViewChanged through the override below.
        // The view fields are not bound before this point.
        setContentView(R.layout.activity_filter_restraunts);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through the HasViews interface. It yields null when the
        // current layout has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        // Copies extras from the launch Intent. setIntent repeats this for any later Intent.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the view is in place, so onViewChanged, and
        // with it init(), runs again for each layout that is set.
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
     * Entry point for opening this screen: chain filterParams(...), then start or startForResult.
     */
    public static FilterRestrauntsActivity_ .IntentBuilder_ intent(Context context) {
        return new FilterRestrauntsActivity_ .IntentBuilder_(context);
    }

    public static FilterRestrauntsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new FilterRestrauntsActivity_ .IntentBuilder_(fragment);
    }

    public static FilterRestrauntsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FilterRestrauntsActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast of the stored bean; returns null when nothing was put for that class.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in activity_filter_restraunts. A missing id leaves the field null
        // without any error here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperFilter));
        View _view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        View _view_buttonFilterAccept = hasViews.internalFindViewById(R.id.buttonFilterAccept);
        // Both buttons are optional. If the layout lacks one, no listener is attached and its
        // click handler is never called.
        if (_view_buttonRetry!= null) {
            _view_buttonRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRetryClick();
                }

            }
            );
        }
        if (_view_buttonFilterAccept!= null) {
            _view_buttonFilterAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onAcceptFilterClick();
                }

            }
            );
        }
        // init() comes after all lookups and listeners so it can use every view bound above.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the filter menu before delegating, so the superclass sees the inflated items;
        // its return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Toolbar up arrow. It is consumed here so the superclass does not handle it as well.
        if (itemId == android.R.id.home) {
            onHomeClick();
            return true;
        }
        if (itemId == R.id.action_clear_filter) {
            onClearFilterClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no matching key, filterParams keeps its current value instead of
        // being reset.
        if (extras_ != null) {
            if (extras_.containsKey("filterParams")) {
                filterParams = ((FilterParams) extras_.getParcelable("filterParams"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras after the stored Intent is replaced, so filterParams follows the newest
        // Intent that carries the key.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Relies on the context, intent and lastOptions fields inherited from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FilterRestrauntsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FilterRestrauntsActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context. At most one of fragment_ and
            // fragmentSupport_ is set, depending on which constructor ran.
            super(fragment.getActivity(), FilterRestrauntsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FilterRestrauntsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then the framework fragment, then an
            // activity context. A non-activity context cannot receive results, so it falls back to
            // plain startActivity and requestCode is dropped. The support-fragment path passes no
            // options, so lastOptions is not used there.
            if (fragmentSupport_ != null) {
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

        public FilterRestrauntsActivity_ .IntentBuilder_ filterParams(FilterParams filterParams) {
            // Stores the Parcelable under FILTER_PARAMS_EXTRA and returns the builder for
            // chaining.
            return super.extra(FILTER_PARAMS_EXTRA, filterParams);
        }

    }

}
