/*
 * Adds the wiring to the categories screen. onCreate fills networkService, cartSingletone and the
 * four launch extras into inherited fields before the superclass's onCreate, then sets the
 * categories layout. The setContentView override fires onViewChanged, which binds the toolbar, tab
 * strip and pager and then calls initActionBar and init, in that order. The options menu inflates
 * the cart menu and stores its cart item in the inherited menuItemCart field. IntentBuilder_ is
 * what CategoriesActivity.show uses to put the extras under the keys that injectExtras_ reads.
 */
package ru.cynetro.android.zakazaka.ui.restaurants.itemslist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgMenuCategory;
import ru.cynetro.android.zakazaka.model.CartSingletone_;

public final class CategoriesActivity_
    extends CategoriesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys used by the builder. injectExtras_ reads them as string literals, so each
     * constant and its literal must stay equal. The selected-category key's text is "categoryId",
     * not the field name.
     */
    public static final String CATEGORIES_EXTRA = "categories";
    public static final String ORG_EXTRA = "org";
    public static final String SELECTED_CATEGORY_ID_EXTRA = "categoryId";
    public static final String TITLE_EXTRA = "title";
    /**
     * Made current during onCreate so that init_ registers this activity with it; fired by every
     * setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean. It is keyed by class, so a second bean of the same class replaces
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current before is saved and put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs first, so extras and services are already in place when ParentCartActivity's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below. After this call, the views are bound
        // and init() has run.
        setContentView(R.layout.activity_restraunt_categories);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that is current at this moment, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        // Assigns the shared cart from CartSingletone_.getInstance_ to the inherited
        // cartSingletone field.
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies on every layout set, so onViewChanged runs again each time. Each run calls
        // init(), which creates a new adapter and adds another page-change listener.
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
     * The overload used by CategoriesActivity.show, which passes an Activity.
     */
    public static CategoriesActivity_ .IntentBuilder_ intent(Context context) {
        return new CategoriesActivity_ .IntentBuilder_(context);
    }

    public static CategoriesActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new CategoriesActivity_ .IntentBuilder_(fragment);
    }

    public static CategoriesActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CategoriesActivity_ .IntentBuilder_(supportFragment);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for that class.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These ids must exist in activity_restraunt_categories. A missing id leaves the field
        // null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tabs = ((PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.tabs));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        // initActionBar runs before init, which then calls setTitle. Both need the views bound
        // above.
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        // Assigned each time the menu is created, so the inherited field refers to the current
        // menu's cart item.
        this.menuItemCart = menu.findItem(R.id.action_cart);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here. Every other item, including the cart item, goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each field is overwritten only when its key is present. A missing key leaves the
            // previous value; on first launch, selectedCategoryId is then 0 because the field is
            // an uninitialised long.
            if (extras_.containsKey("categories")) {
                categories = extras_.getParcelableArrayList("categories");
            }
            if (extras_.containsKey("categoryId")) {
                // Read with getLong to match the long that selectedCategoryId(long) stores.
                selectedCategoryId = extras_.getLong("categoryId");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("org")) {
                org = ((ZakaOrg) extras_.getParcelable("org"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras when the stored Intent is replaced, so the fields follow the newest
        // Intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Relies on the context, intent and lastOptions fields inherited from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CategoriesActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CategoriesActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoriesActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CategoriesActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then the framework fragment, then an
            // activity context. A non-activity context falls back to plain startActivity, and
            // requestCode is dropped. The support-fragment path passes no options.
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

        public CategoriesActivity_ .IntentBuilder_ categories(ArrayList<ZakaOrgMenuCategory> categories) {
            // Each setter stores its value under the matching key and returns the builder, so
            // calls can be chained in any order before get() or start.
            return super.extra(CATEGORIES_EXTRA, categories);
        }

        public CategoriesActivity_ .IntentBuilder_ selectedCategoryId(long selectedCategoryId) {
            return super.extra(SELECTED_CATEGORY_ID_EXTRA, selectedCategoryId);
        }

        public CategoriesActivity_ .IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        public CategoriesActivity_ .IntentBuilder_ org(ZakaOrg org) {
            return super.extra(ORG_EXTRA, org);
        }

    }

}
