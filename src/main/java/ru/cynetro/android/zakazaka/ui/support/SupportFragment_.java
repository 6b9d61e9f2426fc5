/*
 * Subclass that wires the fragment: it builds instances, inflates fragment_support, injects
 * networkService, binds views and click listeners, and routes activity results. onCreate installs
 * its own notifier around super.onCreate, so the later onViewCreated calls onViewChanged, which
 * binds the views and then calls init(). onDestroyView drops every view reference so none outlives
 * the view.
 */
package ru.cynetro.android.zakazaka.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;
import ru.cynetro.android.zakazaka.ui.custom_views.EndlessRecyclerView;

public final class SupportFragment_ extends SupportFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored by class. getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the registration in init_ go to this fragment's notifier. The
        // previous one is then restored for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. onViewChanged null-checks the
        // views it wires.
        return ((contentView_ == null)?null :((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_support, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view field. Code that runs later, such as the keyboard listener,
        // null-checks some of them.
        contentView_ = null;
        rootView = null;
        editTextSupportNewMessage = null;
        imageButtonSelectPhoto = null;
        imageButtonSupportSend = null;
        imageButtonSelectStiker = null;
        layoutStickerSelector = null;
        recyclerViewSticker = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // networkService is set before super.onCreate, so it is available from then on.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged with the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SupportFragment_.FragmentBuilder_ builder() {
        return new SupportFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before init() runs at the end, because init() uses recyclerViewSticker.
        rootView = hasViews.internalFindViewById(R.id.rootView);
        editTextSupportNewMessage = ((AppCompatEditText) hasViews.internalFindViewById(R.id.editTextSupportNewMessage));
        imageButtonSelectPhoto = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.imageButtonSelectPhoto));
        imageButtonSupportSend = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.imageButtonSupportSend));
        imageButtonSelectStiker = ((AppCompatImageButton) hasViews.internalFindViewById(R.id.imageButtonSelectStiker));
        layoutStickerSelector = ((FrameLayout) hasViews.internalFindViewById(R.id.layoutStickerSelector));
        recyclerViewSticker = ((EndlessRecyclerView) hasViews.internalFindViewById(R.id.recyclerViewSticker));
        View view_buttonRetry = hasViews.internalFindViewById(R.id.buttonRetry);
        if (view_buttonRetry!= null) {
            view_buttonRetry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onButtonRetryClick();
                }

            }
            );
        }
        if (imageButtonSelectPhoto!= null) {
            imageButtonSelectPhoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendImage();
                }

            }
            );
        }
        if (imageButtonSelectStiker!= null) {
            imageButtonSelectStiker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendSticker();
                }

            }
            );
        }
        if (imageButtonSupportSend!= null) {
            imageButtonSupportSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendMessage();
                }

            }
            );
        }
        // Runs after every view creation, so the sticker and history requests are sent again each
        // time the view is recreated.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3111 goes to the storage picker, 4222 to the camera picker and 203 to the cropper. Other
        // codes are handled only by super.
        switch (requestCode) {
            case 3111:
                onResultMemory(resultCode, data);
                break;
            case 4222:
                onResultCamera(resultCode, data);
                break;
            case 203:
                onResultCropper(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SupportFragment_.FragmentBuilder_ , SupportFragment >
    {


        @Override
        public SupportFragment build() {
            // Passes the builder's arguments to the new instance. SupportFragment.newInstance
            // creates fragments this way.
            SupportFragment_ fragment_ = new SupportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
