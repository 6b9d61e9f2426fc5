/*
 * Subclass of ScoreFragment that binds its view fields, injects networkService and wires the "how
 * it works" click. initFields registers the fragment with its own notifier while that notifier is
 * current in onCreate. onViewCreated then fires the notifier, so onViewChanged binds the toolbar,
 * pager, tabs and score label before calling init. onDestroyView clears contentView_ and every
 * bound field, so any code that touches them between views sees null.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class ScoreFragment_
    extends ScoreFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Null outside the span from onCreateView to onDestroyView. In that state internalFindViewById
     * returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before initFields so that registration goes to this instance's
        // notifier. The old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_score is inflated only when the parent returns no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_score, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewRoot = null;
        toolbarScore = null;
        viewPager = null;
        tabLayout = null;
        textViewScoreFoodAmount = null;
    }

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is set before super.onCreate and before any view exists, so both onResume
        // and init can reach it.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated. init needs viewPager, tabLayout and the score
        // label to be set by then.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScoreFragment_.FragmentBuilder_ builder() {
        return new ScoreFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // viewRoot is later used as the snackbar anchor when loading the profile fails.
        viewRoot = hasViews.internalFindViewById(R.id.viewRoot);
        toolbarScore = ((Toolbar) hasViews.internalFindViewById(R.id.toolbarScore));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        textViewScoreFoodAmount = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewScoreFoodAmount));
        // The click target is kept only as a local. If the view is missing, no listener is
        // attached and no error is raised.
        View viewTextViewScoreFoodHowItWorks = hasViews.internalFindViewById(R.id.textViewScoreFoodHowItWorks);
        if (viewTextViewScoreFoodHowItWorks!= null) {
            viewTextViewScoreFoodHowItWorks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ScoreFragment_. this.onHowItWorksClick();
                }

            }
            );
        }
        // init is called last because it uses viewPager, tabLayout and textViewScoreFoodAmount
        // without null checks.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ScoreFragment_.FragmentBuilder_, ScoreFragment>
    {


        @Override
        public ScoreFragment build() {
            // The args collected by the builder become the fragment's arguments.
            // ScoreFragment.newInstance builds with no args set.
            ScoreFragment_ fragment_ = new ScoreFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
