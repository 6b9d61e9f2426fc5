/*
 * Subclass used to launch the tour. Before the parent's onCreate runs, it fills in networkService
 * from NetworkService_.getInstance_. After every setContentView overload it notifies registered
 * view-change listeners. It also offers an intent builder that starts the activity from a Context,
 * a platform Fragment or a support Fragment, and a class-keyed bean map.
 */
package ru.cynetro.android.zakazaka.ui.producttour;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class ProductTourActivity_ extends ProductTourActivity
        implements BeanHolder, HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier for the duration of onCreate, then restores the
        // previous one. That way listeners registered during creation go to this instance without
        // disturbing any outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate: the parent's onCreate installs the transformer and
        // buttons that read networkService.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        networkService = NetworkService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has inflated the layout, so listeners can find views.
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static ProductTourActivity_.IntentBuilder_ intent(Context context) {
        return new ProductTourActivity_.IntentBuilder_(context);
    }

    public static ProductTourActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProductTourActivity_.IntentBuilder_(fragment);
    }

    public static ProductTourActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ProductTourActivity_.IntentBuilder_(fragment);
    }


    public static class IntentBuilder_ extends ActivityIntentBuilder<ProductTourActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductTourActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductTourActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ProductTourActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch route is chosen in order: support fragment, platform fragment, an Activity
         * context, and finally a plain startActivity. In the last case no result can be delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // Wraps the same context for any follow-up calls after launch.
            return new PostActivityStarter(context);
        }

    }

    /**
     * Beans keyed by class. getBean returns null for a class that was never put, and putBean
     * replaces any earlier bean for the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }
}
