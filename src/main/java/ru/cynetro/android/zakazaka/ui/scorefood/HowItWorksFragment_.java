/*
 * Subclass of HowItWorksFragment that supplies the view lookup, service injection and click wiring
 * the parent depends on. In onCreate, this instance's OnViewChangedNotifier is made current while
 * initFields registers the fragment as a listener and injects networkService, and then the
 * previous notifier is put back. onCreateView keeps the root view in contentView_. onViewCreated
 * then fires the notifier, so onViewChanged binds the fields, attaches the share, join-group and
 * evaluate-app click handlers, and finally calls init. onDestroyView drops the view references so
 * they are bound again from the next view.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class HowItWorksFragment_
    extends HowItWorksFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * and in those windows internalFindViewById returns null for every id.
     */
    private View contentView_;
    /**
     * Per-instance notifier. Only listeners registered while it is the current notifier, which
     * happens during onCreate, are called when the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean. There is one entry per class, so a second put with
     * the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before initFields so that registerOnViewChangedListener adds this
        // fragment to its own notifier rather than to whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        // Fields are injected before super.onCreate, so the parent's onCreate can already use
        // networkService.
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations by other components out of
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup is limited to this fragment's own view, not the whole activity, so ids that
        // belong to sibling fragments are not found.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may return its own view. Only when it returns null is fragment_how_it_works
        // inflated, with attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_how_it_works, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared after super returns, so the parent can still reach the views
        // during its own teardown.
        super.onDestroyView();
        contentView_ = null;
        rootView = null;
        frameLayoutHowItWorksProgress = null;
    }

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is used here, so this step relies on onCreate running after the fragment
        // is attached.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so onViewChanged, and with it init, sees the fully
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HowItWorksFragment_.FragmentBuilder_ builder() {
        return new HowItWorksFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // The unchecked cast relies on each bean being stored under its own class. A class that
        // was never put returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks the id. The fields are assigned either way,
        // but click listeners are set only on views that exist.
        rootView = hasViews.internalFindViewById(R.id.rootView);
        frameLayoutHowItWorksProgress = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayoutHowItWorksProgress));
        View viewImageViewHowItWorksFacebook = hasViews.internalFindViewById(R.id.imageViewHowItWorksFacebook);
        View viewImageViewHowItWorksVK = hasViews.internalFindViewById(R.id.imageViewHowItWorksVK);
        View viewImageViewHowItWorksTwitter = hasViews.internalFindViewById(R.id.imageViewHowItWorksTwitter);
        View viewImageViewHowItWorksInstagram = hasViews.internalFindViewById(R.id.imageViewHowItWorksInstagram);
        View viewImageViewHowItWorksFacebookGroup = hasViews.internalFindViewById(R.id.imageViewHowItWorksFacebookGroup);
        View viewImageViewHowItWorksVKGroup = hasViews.internalFindViewById(R.id.imageViewHowItWorksVKGroup);
        View viewImageViewHowItWorksInstagramGroup = hasViews.internalFindViewById(R.id.imageViewHowItWorksInstagramGroup);
        View viewButtonHowItWorksEvaluateApp = hasViews.internalFindViewById(R.id.buttonHowItWorksEvaluateApp);
        // Each handler only forwards to a parent method. The anonymous listener keeps a reference
        // to this fragment for as long as the view holds it.
        if (viewImageViewHowItWorksFacebook!= null) {
            viewImageViewHowItWorksFacebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.shareFacebook();
                }

            }
            );
        }
        if (viewImageViewHowItWorksVK!= null) {
            viewImageViewHowItWorksVK.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.shareVK();
                }

            }
            );
        }
        if (viewImageViewHowItWorksTwitter!= null) {
            viewImageViewHowItWorksTwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.shareTwitter();
                }

            }
            );
        }
        if (viewImageViewHowItWorksInstagram!= null) {
            viewImageViewHowItWorksInstagram.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.shareInstagram();
                }

            }
            );
        }
        if (viewImageViewHowItWorksFacebookGroup!= null) {
            viewImageViewHowItWorksFacebookGroup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.joinGroupFacebook();
                }

            }
            );
        }
        if (viewImageViewHowItWorksVKGroup!= null) {
            viewImageViewHowItWorksVKGroup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.joinGroupVK();
                }

            }
            );
        }
        if (viewImageViewHowItWorksInstagramGroup!= null) {
            viewImageViewHowItWorksInstagramGroup.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.joinGroupInstagram();
                }

            }
            );
        }
        if (viewButtonHowItWorksEvaluateApp!= null) {
            viewButtonHowItWorksEvaluateApp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HowItWorksFragment_. this.goAppPage();
                }

            }
            );
        }
        // init runs last, so every bound field and listener is already in place when it runs.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HowItWorksFragment_.FragmentBuilder_, HowItWorksFragment>
    {


        @Override
        public HowItWorksFragment build() {
            // The args collected by the builder become the new instance's arguments. The wired
            // subclass is returned typed as the parent.
            HowItWorksFragment_ fragment_ = new HowItWorksFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
