/*
 * Shows the user's bonus score above two tabs, food items and restaurants. Once the views are
 * bound, init gives the ViewPager an adapter, links the TabLayout and shows the cached bonus
 * count. For a logged-in user it also requests profile details, whose ProfileDetailResponse comes
 * back to onEvent through MyApplication.BUS. The hosting context must implement OnShadowListener:
 * the shadow is hidden while this screen is resumed and shown again on pause.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.model.OnShadowListener;
import ru.cynetro.android.zakazaka.ui.ParentFragment;
import ru.cynetro.android.zakazaka.utils.Utils;

public class ScoreFragment extends ParentFragment {

    public static final String TAG = "ScoreFragment";

    protected View viewRoot;

    protected Toolbar toolbarScore;

    protected ViewPager viewPager;

    protected TabLayout tabLayout;

    protected AppCompatTextView textViewScoreFoodAmount;

    private OnShadowListener onShadowListener;

    /**
     * Returns the ScoreFragment_ subclass, because only that subclass binds the views and calls
     * init. A plain ScoreFragment would keep its view fields null.
     */
    public static ScoreFragment newInstance() {
        return ScoreFragment_.builder().build();
    }

    /**
     * Must run after the view fields are bound, since viewPager, tabLayout and
     * textViewScoreFoodAmount are used without null checks.
     */
    void init() {
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // The locally stored bonus is shown first, so the label is filled before any network
        // reply. onEvent overwrites it later.
        setScoreCount(networkService.getUserInfo().getUserHaveBonus());

        // onResume sends the same request, so every return to this screen also refreshes the count
        // for a logged-in user.
        if (networkService.getUserInfo().isLogin()){
            networkService.getProfileDetail(MyApplication.BUS);
        }
    }

    @Subscribe
    public void onEvent(ProfileDetailResponse response) {
        // Status 0 counts as success. The result is saved into the user info before the label is
        // updated, so later reads of getUserInfo return the same bonus. Any other status leaves
        // the label as it is and shows a snackbar anchored on viewRoot.
        if (response.getStatus() == 0) {
            networkService.getUserInfo().saveAllUserData(response.getResult());
            setScoreCount(response.getResult().getBonus());
        } else {
            Utils.showShackbar(getActivity(), getString(R.string.scoreCantGetScoreAmount), viewRoot);
        }
    }

    private void setScoreCount(int count) {
        // count is used both to choose the plural form and to fill the format. For example, 5
        // picks the plural category for 5, and 5 is substituted into that string.
        textViewScoreFoodAmount.setText(getResources().getQuantityString(R.plurals.cartBallsCounter, count, count));
    }

    protected void onHowItWorksClick() {
        HowItWorksActivity.show(getActivity());
    }


    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time with a message naming the context, rather than later
            // in onPause or onResume, which use onShadowListener without a null check.
            onShadowListener = (OnShadowListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShadowListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onShadowListener.onShowShadow();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (networkService.getUserInfo().isLogin()) {
            networkService.getProfileDetail(MyApplication.BUS);
        }

        onShadowListener.onHideShadow();

    }

    /**
     * Fixed two-page adapter: position 0 is TAB_FOOD and position 1 is TAB_RESTR. getCount limits
     * positions to these two, and the default branches fall back to the food page and its title.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private static final int TAB_FOOD = 0;
        private static final int TAB_RESTR = 1;

        ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            switch (position) {
                case TAB_FOOD:
                    // FragmentPagerAdapter calls getItem only when it has no page for that
                    // position yet, so each call builds a new instance.
                    result = ScoreItemsFragment.newInstance();
                    break;
                case TAB_RESTR:
                    result = ScoreRestrauntsFragment.newInstance();
                    break;
                default:
                    result = ScoreItemsFragment.newInstance();
                    break;
            }
            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result;
            switch (position) {
                case TAB_FOOD:
                    result = getActivity().getResources().getString(R.string.scoreFoodTitle);
                    break;
                case TAB_RESTR:
                    result = getActivity().getResources().getString(R.string.scoreRestrauntsTitle);
                    break;
                default:
                    result = getActivity().getResources().getString(R.string.scoreFoodTitle);
                    break;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
