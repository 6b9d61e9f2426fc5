/*
 * Fills in what OrderHistoryFragment leaves open. It injects networkService during onCreate, keeps
 * the inflated content view, and binds the view fields and the retry button once the view exists,
 * then calls init(). Binding goes through a notifier: onCreate registers this instance on its own
 * OnViewChangedNotifier, and onViewCreated fires it, which calls onViewChanged. The nested builder
 * is what OrderHistoryFragment.newInstance uses to create instances.
 */
package ru.cynetro.android.zakazaka.ui.histrory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

public final class OrderHistoryFragment_
    extends OrderHistoryFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run, so the
        // registration in init_ lands on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView, so any lookup at those
        // times finds nothing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first because the parent's teardown still uses recyclerView. The view fields
        // are nulled only after it returns.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        rootView = null;
        textViewEmptyMainMessageWithIcon = null;
        textViewEmptyDescription = null;
        imageViewEmptyIcon = null;
        buttonEmptyView = null;
        viewEmptyBottomPanel = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is set here, before super.onCreate, so it exists before init() sends the
        // first request.
        networkService = NetworkService_.getInstance_(getActivity());
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OrderHistoryFragment_.FragmentBuilder_ builder() {
        return new OrderHistoryFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public<T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on contentView_, so an id missing from the
        // layout leaves its field null. The empty view uses the platform id android.R.id.empty.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        rootView = ((View) hasViews.internalFindViewById(R.id.rootView));
        textViewEmptyMainMessageWithIcon = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEmptyMainMessageWithIcon));
        textViewEmptyDescription = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewEmptyDescription));
        imageViewEmptyIcon = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewEmptyIcon));
        buttonEmptyView = ((AppCompatButton) hasViews.internalFindViewById(R.id.buttonEmptyView));
        viewEmptyBottomPanel = ((View) hasViews.internalFindViewById(R.id.viewEmptyBottomPanel));
        emptyView = ((View) hasViews.internalFindViewById(android.R.id.empty));
        // The retry button is optional. A listener is attached only if the layout has buttonRetry,
        // and it calls onButtonRetryClick, which requests page 0 again.
        View view = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderHistoryFragment_.this.onButtonRetryClick();
                }

            }
            );
        }
        // init() runs last, after every field is bound, because it uses recyclerView and the
        // empty-view fields.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OrderHistoryFragment_.FragmentBuilder_, OrderHistoryFragment>
    {


        @Override
        public OrderHistoryFragment build() {
            // The arguments collected by the builder are set on the new fragment before it is
            // returned.
            OrderHistoryFragment_ fragment_ = new OrderHistoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
