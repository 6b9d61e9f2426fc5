/*
 * Fills in UserCommentsAddActivity at runtime: it injects the network and cart singletons and the
 * launch extras, inflates the layout, binds each view field and then runs initActionBar and init.
 * The binding goes through an OnViewChangedNotifier: every setContentView overload notifies it,
 * and onViewChanged looks the views up by id. The nested IntentBuilder_ writes the same extra keys
 * that injectExtras_ reads.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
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
import ru.cynetro.android.zakazaka.ui.model.ProfileCommentCan;

public final class UserCommentsAddActivity_ extends UserCommentsAddActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys that IntentBuilder_ writes and injectExtras_ reads, so the two must stay equal.
     */
    public static final String PROFILE_COMMENT_CAN_EXTRA = "profileCommentCan";
    public static final String RATING_EXTRA = "rating";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored per class through putBean; getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Extras and services are set before super.onCreate and the layout after it, so the enter
     * transition is already set and init() finds the extras. The shared notifier is swapped for
     * this instance's during init_ and then restored, so the registration made there attaches
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_user_add_comment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a view of another type throws ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    /**
     * Registers for view-change notifications first, then fetches the singleton services, then
     * reads the extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        networkService = NetworkService_.getInstance_(this);
        cartSingletone = CartSingletone_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each way of setting content ends in onViewChanged, which binds the views and runs
        // init().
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
     * The fragment forms use the fragment's activity as context and let the fragment itself
     * receive the result.
     */
    public static UserCommentsAddActivity_ .IntentBuilder_ intent(Context context) {
        return new UserCommentsAddActivity_ .IntentBuilder_(context);
    }

    public static UserCommentsAddActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new UserCommentsAddActivity_ .IntentBuilder_(fragment);
    }

    public static UserCommentsAddActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UserCommentsAddActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before init() because init reads them; an id missing from the layout
        // leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        rootView = ((LinearLayoutCompat) hasViews.internalFindViewById(R.id.rootView));
        relativeLayoutRest = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutUserAddCommentRest));
        imageViewRestLogo = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewUserAddCommentRestLogo));
        textViewOrgName = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewUserAddCommentOrgName));
        textViewOrgCuisines = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewUserAddCommentOrgCuisines));
        textViewCost = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewUserAddCommentCost));
        ratingBar = ((RatingBar) hasViews.internalFindViewById(R.id.ratingBarUserAddComment));
        editTextText = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextUserAddCommentText));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comments_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to onHomeClick and the save item to onSaveClick; any other item falls through
        // to the parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClick();
                return true;
            case R.id.action_save:
                onSaveClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Missing extras or keys leave the fields as they were, so a bare intent leaves
     * profileCommentCan null and rating 0, and init() then fails on the null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PROFILE_COMMENT_CAN_EXTRA)) {
                profileCommentCan = ((ProfileCommentCan) extras_.getParcelable(PROFILE_COMMENT_CAN_EXTRA));
            }
            if (extras_.containsKey(RATING_EXTRA)) {
                rating = extras_.getInt(RATING_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras from the new intent; init() is not called here, so the views keep the
     * values already shown.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserCommentsAddActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserCommentsAddActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserCommentsAddActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UserCommentsAddActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the most specific source: the support fragment first, then the platform
         * fragment, then an Activity context through ActivityCompat with the stored options. A
         * context that is not an Activity can only start the screen without a request code, so no
         * result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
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
         * ProfileCommentCan is stored as a Parcelable and read back with getParcelable under the
         * same key.
         */
        public UserCommentsAddActivity_ .IntentBuilder_ profileCommentCan(ProfileCommentCan profileCommentCan) {
            return super.extra(PROFILE_COMMENT_CAN_EXTRA, profileCommentCan);
        }

        public UserCommentsAddActivity_ .IntentBuilder_ rating(int rating) {
            return super.extra(RATING_EXTRA, rating);
        }

    }

}
