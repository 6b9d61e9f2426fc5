/*
 * Concrete CommentsFragment carrying the AndroidAnnotations wiring. builder() stores orgId,
 * orgName and orgImage in the arguments Bundle under the keys below; init_, run from onCreate,
 * copies them back into the fields, registers the fragment for view callbacks and assigns
 * networkService before the parent's onCreate. onCreateView keeps the root for
 * internalFindViewById, and onViewCreated fires onViewChanged, which wires the retry button.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class CommentsFragment_ extends CommentsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Shared by the builder setters and injectFragmentArguments_; changing one side alone means
     * the argument is written but never read back.
     */
    public static final String ORG_ID_ARG = "org_id";
    public static final String ORG_NAME_ARG = "org_name";
    public static final String ORG_IMAGE_ARG = "org_image";
    /**
     * Instance notifier that receives this fragment's listener registration during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean registry for BeanHolder; a second putBean for the same class replaces the first.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null outside
     * that window.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier is restored afterwards, so the swap only affects registrations
        // made during init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injection repeats on every onCreate, including after recreation, because the framework
        // keeps the arguments Bundle with the fragment.
        injectFragmentArguments_();
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry != null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonRetryClick();
                }
            });
        }
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, as when the fragment is created without the builder, the fields keep
        // their defaults: orgId 0, orgName and orgImage null.
        if (args != null) {
            // Each key is checked so an absent one leaves the field unchanged rather than
            // overwriting it with 0 or null.
            if (args.containsKey(ORG_ID_ARG)) {
                orgId = args.getLong(ORG_ID_ARG);
            }
            if (args.containsKey(ORG_NAME_ARG)) {
                orgName = args.getString(ORG_NAME_ARG);
            }
            if (args.containsKey(ORG_IMAGE_ARG)) {
                orgImage = args.getString(ORG_IMAGE_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CommentsFragment> {

        @Override
        public CommentsFragment build() {
            CommentsFragment_ fragment_ = new CommentsFragment_();
            // args holds whatever the setters below put in; an unset key is simply absent.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining; calling one twice keeps the last value.
         */
        public FragmentBuilder_ orgId(long orgId) {
            args.putLong(ORG_ID_ARG, orgId);
            return this;
        }

        public FragmentBuilder_ orgName(String orgName) {
            args.putString(ORG_NAME_ARG, orgName);
            return this;
        }

        public FragmentBuilder_ orgImage(String orgImage) {
            args.putString(ORG_IMAGE_ARG, orgImage);
            return this;
        }
    }
}
