/*
 * Explains how bonus points are earned and offers the ways to earn them: sharing the app on a
 * social network, joining the service's group there, and rating the app in the store. Each action
 * opens the network or the store page and asks the server for the bonus; the answer comes back as
 * a ShareAndRatingBonusResponse on the application bus, and a granted share bonus is remembered in
 * UserInfo, so the same network is not asked for twice. The balance itself is refreshed by the
 * score screen, which reloads the profile when it resumes.
 */
package ru.cynetro.android.zakazaka.ui.scorefood;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.Subscribe;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileBonusSharePostParams;
import ru.cynetro.android.zakazaka.io.rest.responses.ShareAndRatingBonusResponse;
import ru.cynetro.android.zakazaka.ui.ParentFragment;

import timber.log.Timber;

public class HowItWorksFragment extends ParentFragment {

    private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=%s";
    private static final String VK_SHARE_URL = "https://vk.com/share.php?url=%s";
    private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=%s&url=%s";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * The service's own group pages.
     */
    private static final String FACEBOOK_GROUP_URL = "https://facebook.food-delivery.example";
    private static final String VK_GROUP_URL = "https://vk.food-delivery.example";
    private static final String INSTAGRAM_GROUP_URL = "https://instagram.food-delivery.example";

    private static final String MARKET_URL = "market://details?id=%s";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=%s";

    protected View rootView;

    /**
     * Covers the screen while a bonus request runs.
     */
    protected FrameLayout frameLayoutHowItWorksProgress;

    /**
     * Network of the share whose bonus request is running; null while the app rating runs.
     */
    private String sharedNetwork;

    /**
     * Returns the HowItWorksFragment_ subclass, which binds the views and calls init.
     */
    public static HowItWorksFragment newInstance() {
        return HowItWorksFragment_.builder().build();
    }

    void init() {
        frameLayoutHowItWorksProgress.setVisibility(View.GONE);
    }

    void shareFacebook() {
        openUrl(String.format(FACEBOOK_SHARE_URL, Uri.encode(getStoreUrl())));
        requestShareBonus(ProfileBonusSharePostParams.FACEBOOK);
    }

    void shareVK() {
        openUrl(String.format(VK_SHARE_URL, Uri.encode(getStoreUrl())));
        requestShareBonus(ProfileBonusSharePostParams.VK);
    }

    void shareTwitter() {
        openUrl(String.format(TWITTER_SHARE_URL, Uri.encode(getString(R.string.app_name)), Uri.encode(getStoreUrl())));
        requestShareBonus(ProfileBonusSharePostParams.TWITTER);
    }

    /**
     * Instagram has no share page, so the text goes to its app; without the app the user picks
     * another one.
     */
    void shareInstagram() {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + getStoreUrl());
        if (!startIntent(new Intent(intent).setPackage(INSTAGRAM_PACKAGE))) {
            startIntent(Intent.createChooser(intent, null));
        }
        requestShareBonus(ProfileBonusSharePostParams.INSTAGRAM);
    }

    void joinGroupFacebook() {
        openUrl(FACEBOOK_GROUP_URL);
        requestShareBonus(ProfileBonusSharePostParams.FACEBOOK_GROUP);
    }

    void joinGroupVK() {
        openUrl(VK_GROUP_URL);
        requestShareBonus(ProfileBonusSharePostParams.VK_GROUP);
    }

    void joinGroupInstagram() {
        openUrl(INSTAGRAM_GROUP_URL);
        requestShareBonus(ProfileBonusSharePostParams.INSTAGRAM_GROUP);
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    void goAppPage() {
        if (!startIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(MARKET_URL, requireActivity().getPackageName()))))) {
            openUrl(getStoreUrl());
        }
        sharedNetwork = null;
        frameLayoutHowItWorksProgress.setVisibility(View.VISIBLE);
        networkService.profileBonusAppRating();
    }

    /**
     * A network that has already brought its bonus is not asked for again.
     */
    private void requestShareBonus(String network) {
        if (networkService.getUserInfo().getSocialSharingBonusList().contains(network)) {
            return;
        }
        sharedNetwork = network;
        frameLayoutHowItWorksProgress.setVisibility(View.VISIBLE);
        networkService.profileBonusShare(network);
    }

    @Subscribe
    public void onEvent(ShareAndRatingBonusResponse response) {
        // The view may already be gone when the answer comes.
        if (frameLayoutHowItWorksProgress != null) {
            frameLayoutHowItWorksProgress.setVisibility(View.GONE);
        }
        if (onErrorHandler(response, rootView)) {
            return;
        }
        if (sharedNetwork != null) {
            networkService.getUserInfo().addSocialSharingBonus(sharedNetwork);
            sharedNetwork = null;
        }
    }

    private String getStoreUrl() {
        return String.format(STORE_URL, requireActivity().getPackageName());
    }

    private void openUrl(String url) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Returns false when no app on the device handles the intent.
     */
    private boolean startIntent(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Timber.d(e);
            return false;
        }
    }
}
