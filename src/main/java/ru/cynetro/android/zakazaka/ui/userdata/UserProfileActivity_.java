/*
 * Subclass of UserProfileActivity that uses the AndroidAnnotations runtime to do the wiring the
 * parent leaves open. It fills networkService and cartSingletone, reads userId from the launch
 * intent, binds the layout's views, attaches the retry click and menu handlers, and offers an
 * intent builder. The order matters: onCreate injects dependencies and extras first, then setting
 * the content view notifies onViewChanged. onViewChanged binds the view fields and only then calls
 * the parent's init, so the network requests see a bound screen and a set userId.
 */
package ru.cynetro.android.zakazaka.ui.userdata;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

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

public final class UserProfileActivity_
    extends UserProfileActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String USER_ID_EXTRA = "userId";
    /**
     * This notifier belongs to this instance. onViewChanged is registered on it during onCreate
     * and triggered by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind the BeanHolder methods; getBean returns null for a class that was
     * never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's own, so the registration in
        // init_ lands here. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the restore still reaches onViewChanged, because the overridden
        // setContentView notifies this instance's notifier directly.
        setContentView(R.layout.activity_user_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Dependencies are set before the layout is inflated, because init, reached from
        // onViewChanged, immediately calls networkService.
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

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

    public static UserProfileActivity_.IntentBuilder_ intent(Context context) {
        return new UserProfileActivity_.IntentBuilder_(context);
    }

    public static UserProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UserProfileActivity_.IntentBuilder_(fragment);
    }

    public static UserProfileActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UserProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends Object> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the layout's ids hold these types. An id absent from the layout leaves
        // its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        rootView = hasViews.internalFindViewById(R.id.rootView);
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipper));
        recyclerViewUserProfile = ((EndlessRecyclerView) hasViews.internalFindViewById(R.id.recyclerViewUserProfile));
        {
            View view = hasViews.internalFindViewById(R.id.buttonRetry);
            // The retry listener is attached only if the layout contains buttonRetry. A click
            // re-runs the detail request and the first-page comment request.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onButtonRetryClick();
                    }

                }
                );
            }
        }
        // initActionBar comes from the parent class. init runs last so every field above is
        // already bound.
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cart, menu);
        // Keeps the cart menu item in the parent's menuItemCart field before delegating to the
        // parent.
        menuItemCart = menu.findItem(R.id.action_cart) ;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        int idHome = android.R.id.home;
        // The up button is routed to onHomeClick and consumed; every other item goes to the
        // parent.
        if (itemId == idHome) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no extras or no userId key, the field keeps its previous value, which is 0 on a fresh
     * instance.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(USER_ID_EXTRA)) {
                userId = extras_.getLong(USER_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra so userId follows a replacement intent; no new requests are made
        // here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserProfileActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on the constructor used. Both null
         * means the builder was made from a Context.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, UserProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), UserProfileActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, then platform fragment,
            // then an Activity context. A non-Activity context falls back to startActivity, so
            // requestCode is dropped and no result comes back.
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
         * Stores the id as a long extra under USER_ID_EXTRA, the key that injectExtras_ reads.
         */
        public UserProfileActivity_.IntentBuilder_ userId(long userId) {
            return super.extra(USER_ID_EXTRA, userId);
        }

    }

}
