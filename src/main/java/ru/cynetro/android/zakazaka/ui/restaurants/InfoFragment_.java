/*
 * Wires an InfoFragment subclass's fields and views around the fragment lifecycle. In onCreate it
 * registers itself for view-change callbacks, reads the ZakaOrgDetail argument into org and gets
 * networkService. onCreateView inflates the info layout if the superclass returns no view.
 * onViewCreated fires the notifier, which calls back onViewChanged to bind every view field and
 * then run init(). onDestroyView drops those references, and the nested builder creates an
 * instance whose arguments carry the org under "org_detail".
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
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;

public final class InfoFragment_
    extends InfoFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key for the org argument; the builder and injectFragmentArguments_ use the same literal
     * "org_detail", so changing one means changing all three.
     */
    public final static String ORG_ARG = "org_detail";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the registration inside init_ land on this fragment's own
        // notifier; the previous one is restored afterwards. init_ runs before super.onCreate, so
        // org and networkService are already set when the superclass's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root view, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; only if it returns null is the
        // layout inflated, with attachToRoot false because the fragment system attaches the
        // returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_restraunt_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view stops them being held after the view is
        // destroyed; they are bound again on the next onViewCreated.
        contentView_ = null;
        textViewInfoRestrauntImportantKnow = null;
        textViewInfoRestrauntMondeyTime = null;
        textViewInfoRestrauntTuesdayTime = null;
        textViewInfoRestrauntWednesdayTime = null;
        textViewInfoRestrauntThursdayTime = null;
        textViewInfoRestrauntFridayTime = null;
        textViewInfoRestrauntSaturdayTime = null;
        textViewInfoRestrauntSundayTime = null;
        textViewInfoRestrauntCusines = null;
        linearLayoutInfoRestrauntImportantKnow = null;
        linearLayoutInfoRestrauntMode = null;
        linearLayoutInfoRestrauntCard = null;
        linearLayoutInfoRestrauntCusines = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        networkService = NetworkService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This calls onViewChanged on the listener registered in init_, so view binding happens
        // only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoFragment_.FragmentBuilder_ builder() {
        return new InfoFragment_.FragmentBuilder_();
    }

    /**
     * Returns null when no bean was put for that class; the cast is unchecked, so a mismatched
     * putBean would fail at the caller.
     */
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in contentView_ through internalFindViewById; an id absent from
        // the layout leaves its field null.
        textViewInfoRestrauntImportantKnow = hasViews.internalFindViewById(R.id.textViewInfoRestrauntImportantKnow);
        textViewInfoRestrauntMondeyTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntMondeyTime);
        textViewInfoRestrauntTuesdayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntTuesdayTime);
        textViewInfoRestrauntWednesdayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntWednesdayTime);
        textViewInfoRestrauntThursdayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntThursdayTime);
        textViewInfoRestrauntFridayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntFridayTime);
        textViewInfoRestrauntSaturdayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntSaturdayTime);
        textViewInfoRestrauntSundayTime = hasViews.internalFindViewById(R.id.textViewInfoRestrauntSundayTime);
        textViewInfoRestrauntCusines = hasViews.internalFindViewById(R.id.textViewInfoRestrauntCusines);
        linearLayoutInfoRestrauntImportantKnow = hasViews.internalFindViewById(R.id.linearLayoutInfoRestrauntImportantKnow);
        linearLayoutInfoRestrauntMode = hasViews.internalFindViewById(R.id.linearLayoutInfoRestrauntMode);
        linearLayoutInfoRestrauntCard = hasViews.internalFindViewById(R.id.linearLayoutInfoRestrauntCard);
        linearLayoutInfoRestrauntCusines = hasViews.internalFindViewById(R.id.linearLayoutInfoRestrauntCusines);
        // init() is called last so it sees all view fields already assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or without the "org_detail" key, org keeps whatever value it already
        // had.
        if (args != null) {
            if (args.containsKey("org_detail")) {
                org = ((ZakaOrgDetail) args.getParcelable("org_detail"));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InfoFragment_.FragmentBuilder_, InfoFragment>
    {


        @Override
        public InfoFragment build() {
            // The instance is created as this subclass so its lifecycle hooks run, while the
            // return type stays InfoFragment.
            InfoFragment_ fragment_ = new InfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Calling org twice overwrites the earlier value; returning this allows chaining before
         * build().
         */
        public InfoFragment_.FragmentBuilder_ org(ZakaOrgDetail org) {
            args.putParcelable("org_detail", org);
            return this;
        }

    }

}
