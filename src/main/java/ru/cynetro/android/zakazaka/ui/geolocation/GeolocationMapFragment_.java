/*
 * Subclass of GeolocationMapFragment that injects networkService before ParentFragment.onCreate
 * uses it, keeps the view that GeolocationMapFragment inflates itself (fragment_geolocation_map),
 * binds the state flipper, the marker and the city and address texts, attaches the five click
 * handlers and then calls init. The results of the screens the fragment starts come back here:
 * location settings (671), city selection (669) and address change (666). Instances come from
 * builder().build().
 */
package ru.cynetro.android.zakazaka.ui.geolocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService_;

/**
 * Looks views up inside its own root view, not in the whole activity, so the bound fields always
 * come from this fragment's layout.
 */
public final class GeolocationMapFragment_
    extends GeolocationMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The root view; it is null before onCreateView and after onDestroyView, and then
     * internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while init_ registers the listener, then restores the
        // previous notifier so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so networkService is set before the parent's onCreate uses
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view is kept; fragment_geolocation_map is inflated here only when the
        // parent returns null. attachToRoot is false because the fragment manager adds the view to
        // the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_geolocation_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and the four bound views, so no field points at a destroyed layout; they
        // are bound again the next time onViewCreated runs.
        contentView_ = null;
        viewFlipperGeolocationMap = null;
        imageViewGeolocationMapMarker = null;
        textViewGeolocationMapCity = null;
        textViewGeolocationMapAddress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // In onCreate the fragment is already attached, so getActivity gives the context for the
        // service.
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view passed in is the one onCreateView returned, so internalFindViewById now finds
        // views; this runs again, with init, each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GeolocationMapFragment_.FragmentBuilder_ builder() {
        return new GeolocationMapFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; a view of another type makes the cast throw
        // ClassCastException.
        viewFlipperGeolocationMap = ((ViewFlipper) hasViews.internalFindViewById(R.id.viewFlipperGeolocationMap));
        imageViewGeolocationMapMarker = ((AppCompatImageView) hasViews.internalFindViewById(R.id.imageViewGeolocationMapMarker));
        textViewGeolocationMapCity = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewGeolocationMapCity));
        textViewGeolocationMapAddress = ((AppCompatTextView) hasViews.internalFindViewById(R.id.textViewGeolocationMapAddress));
        View view_buttonGeolocationMapFindMe = hasViews.internalFindViewById(R.id.buttonGeolocationMapFindMe);
        View view_imageViewGeolocationMapChangeAddress = hasViews.internalFindViewById(R.id.imageViewGeolocationMapChangeAddress);
        View view_buttonGeolocationMapRepeatDownloadingCity = hasViews.internalFindViewById(R.id.buttonGeolocationMapRepeatDownloadingCity);
        View view_buttonGeolocationMapYesGo = hasViews.internalFindViewById(R.id.buttonGeolocationMapYesGo);
        if (view_buttonGeolocationMapFindMe != null) {
            view_buttonGeolocationMapFindMe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapFragment_.this.findMe();
                }

            }
            );
        }
        // The address text itself is a click target, opening the search, separate from the
        // change-address icon below.
        if (textViewGeolocationMapAddress != null) {
            textViewGeolocationMapAddress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapFragment_.this.goSearchAddress();
                }

            }
            );
        }
        if (view_imageViewGeolocationMapChangeAddress != null) {
            view_imageViewGeolocationMapChangeAddress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapFragment_.this.goChangeAddress();
                }

            }
            );
        }
        if (view_buttonGeolocationMapRepeatDownloadingCity != null) {
            view_buttonGeolocationMapRepeatDownloadingCity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapFragment_.this.buttonGeolocationMapRepeatDownloadingCity();
                }

            }
            );
        }
        if (view_buttonGeolocationMapYesGo != null) {
            view_buttonGeolocationMapYesGo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GeolocationMapFragment_.this.buttonGeolocationMapYesGo();
                }

            }
            );
        }
        // Called after all bindings and listeners, so init can use every bound view.
        init();
    }

    /**
     * 671 is the system location settings screen (REQ_GPS_SETTINGS), 669 the city selection
     * (SelectCItyActivity.REQ_SELECTE_CITY_FROM_MAP) and 666 the address change
     * (ChangeAddressActivity.REQ_CHANGE_ADDRESS_FROM_MAP), all started from this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first; codes other than the three below go nowhere else.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 671:
                // The settings screen's result code and data are not passed on.
                onResultSettings();
                break;
            case 669:
                onResultSearch(resultCode, data);
                break;
            case 666:
                onResultChange(resultCode, data);
                break;
            default:
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GeolocationMapFragment_.FragmentBuilder_, GeolocationMapFragment>
    {

        @Override
        public GeolocationMapFragment build() {
            // The instance is the subclass, so its injection and view binding still run although
            // the return type is the base class.
            GeolocationMapFragment_ fragment_ = new GeolocationMapFragment_();
            // The builder's arguments are set while the fragment is new and not yet added to any
            // manager.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
