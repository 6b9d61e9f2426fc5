/*
 * Wires up UserCommentsFragment. During onCreate it reads the orgId argument and obtains
 * networkService. Once the view exists, it binds rootView and the retry button, then calls init().
 * It also keeps a bean map, forwards activity result 1001 to onResult, and provides the builder
 * that newInstance uses to put orgId into the arguments.
 */
package ru.cynetro.android.zakazaka.ui.comments;

import android.content.Intent;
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

public final class UserCommentsFragment_
    extends UserCommentsFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    public final static String ORG_ID_ARG = "orgId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_  = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only around init_, so the listener registration lands on it;
        // the previous notifier is then restored. init_ runs before super.onCreate, so
        // networkService is set early.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_user_comments directly when the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_user_comments, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the references dropped, lookups after the view is destroyed find nothing.
        contentView_ = null;
        rootView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged, and through it init(), runs only after the parent has set up the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserCommentsFragment_.FragmentBuilder_ builder() {
        return new UserCommentsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // rootView and the retry button are bound before init() runs, because the response
        // handlers started by init() pass rootView on.
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry!= null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserCommentsFragment_.this.onButtonRetryClick();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ORG_ID_ARG)) {
                // orgId stays null when the argument is missing.
                orgId = ((Long) args.getSerializable(ORG_ID_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1001 goes to onResult; other codes are ignored here.
            case 1001 :
                onResult(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserCommentsFragment_.FragmentBuilder_, UserCommentsFragment>
    {


        @Override
        public UserCommentsFragment build() {
            UserCommentsFragment_ fragment_ = new UserCommentsFragment_();
            // The arguments are set on the new instance before it is returned, so
            // injectFragmentArguments_ can read them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public UserCommentsFragment_ .FragmentBuilder_ orgId(Long orgId) {
            // Stored as Serializable under ORG_ID_ARG and read back the same way by
            // injectFragmentArguments_.
            args.putSerializable(ORG_ID_ARG, orgId);
            return this;
        }

    }

}
