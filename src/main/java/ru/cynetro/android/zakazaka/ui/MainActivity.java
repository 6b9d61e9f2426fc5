/*
 * Runs the app's main drawer screen, which swaps the restaurant list, comments, promos, order
 * history, settings, score and support fragments into one container. The choice comes from drawer
 * taps, launch extras, push payloads, deep links or voice search. onCreate builds the App Indexing
 * client and passes the launch intent to onNewIntent; plain launches continue into handleInent,
 * and every screen change goes through openFragmentAndSetTitle. The drawer header and menu are
 * rebuilt from the stored login state at setup and on each resume. A support-rating bar can be
 * shown, bounced on a repeating timer, and hidden, which cancels that timer.
 */
package ru.cynetro.android.zakazaka.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.branch.referral.Branch;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.IndexingRestraunt;
import ru.cynetro.android.zakazaka.model.NeedLoginEvent;
import ru.cynetro.android.zakazaka.model.OnShadowListener;
import ru.cynetro.android.zakazaka.model.ShowBannerEvent;
import ru.cynetro.android.zakazaka.model.UpdateRestAfterLogin;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity;
import ru.cynetro.android.zakazaka.ui.banner.BannerActivity;
import ru.cynetro.android.zakazaka.ui.cart.CartActivity;
import ru.cynetro.android.zakazaka.ui.comments.UserCommentsFragment;
import ru.cynetro.android.zakazaka.ui.custom_views.ExpandableLayout;
import ru.cynetro.android.zakazaka.ui.geolocation.GeolocationMapFragment;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity;
import ru.cynetro.android.zakazaka.ui.histrory.OrderHistoryFragment;
import ru.cynetro.android.zakazaka.ui.promo.PromoListActivity;
import ru.cynetro.android.zakazaka.ui.promo.PromoListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntActivity;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment;
import ru.cynetro.android.zakazaka.ui.restaurants.RestrauntsListFragment_;
import ru.cynetro.android.zakazaka.ui.scorefood.ScoreFragment;
import ru.cynetro.android.zakazaka.ui.support.SupportFragment;
import ru.cynetro.android.zakazaka.ui.userdata.BadgesActivity;
import ru.cynetro.android.zakazaka.ui.userdata.EnterPhoneNumberActivity;
import ru.cynetro.android.zakazaka.ui.userdata.SettingsFragment;
import ru.cynetro.android.zakazaka.utils.ResizeAnimation;
import ru.cynetro.android.zakazaka.utils.Utils;

import timber.log.Timber;

@EActivity(R.layout.activity_main)
public class MainActivity extends ParentCartActivity implements GeolocationMapFragment.OpenFragmentOnActivity,
        OnShadowListener, ParentListProgressFragment.OpenFragmentOnActivity, SettingsFragment.UpdateDrawerInterface,
        NavigationView.OnNavigationItemSelectedListener, SupportFragment.SupportFragmentInterface {


    /**
     * Puts openMenuId into the intent as an extra; handleInent reads that field only in the branch
     * where the intent carries extras.
     */
    public static void show(AppCompatActivity activity, int openMenuId) {
        MainActivity_.intent(activity).openMenuId(openMenuId).start();
    }

    /**
     * Starts with no extras, so handleInent takes its first branch and normally lands on the
     * restaurant list.
     */
    public static void show(Activity activity) {
        MainActivity_.intent(activity).start();
    }

    /**
     * Copies every extra of sourceIntent, such as the type and org_id keys that a push payload may
     * carry, onto a fresh explicit intent so handleInent sees them in its extras branch.
     */
    public static void show(Activity activity, Intent sourceIntent) {
        Intent intent = new Intent(activity, MainActivity_.class);
        intent.putExtras(sourceIntent.getExtras());
        activity.startActivity(intent);
    }

    /**
     * Injected by the generated subclass after the layout is set, so these views are usable from
     * init onward but not earlier in onCreate.
     */
    @ViewById
    protected DrawerLayout drawerLayout;
    @ViewById
    protected NavigationView navigationView;
    @ViewById
    protected View rootView;

    /**
     * Overlay that onShowShadow and onHideShadow toggle for fragments that implement the shadow
     * callbacks.
     */
    @ViewById
    protected View viewShadow;

    /**
     * Holds the support-rating header, with its star and close button, and the content with the
     * rating bar; it is GONE except while the rate prompt is shown.
     */
    @ViewById
    protected ExpandableLayout expandableLayout;

    /**
     * Star in the rating header; it is visible while the bar is collapsed and hidden while it is
     * expanded.
     */
    private AppCompatImageView imageStar;

    /**
     * App Indexing client; it is connected only between onStart and onStop.
     */
    private GoogleApiClient mClient;

    @Override
    protected void initActionBar() {
        // toolbar is inherited from the parent activity and becomes the action bar that the drawer
        // toggle animates.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but connected only in onStart, so no indexing call runs before the activity
        // is visible.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Sends the launch intent through the same routing as intents delivered later to a running
        // instance, so deep links and push extras work on a cold start too. A recreated activity
        // keeps the fragment it restored.
        if (savedInstanceState == null && getIntent() != null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
        // Connects first and then reports the view action; onStop ends it in the reverse order.
        AppIndex.AppIndexApi.start(mClient, getAction());
    }

    @Override
    public void onStop() {
        // Ends the same view action that onStart reported, before the client is disconnected.
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        animationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        // Shows the default avatar while loading, for an empty URI and on failure, and clears the
        // view first so a recycled image never flashes.
        displayAvatarImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_avatar)
                .showImageForEmptyUri(R.drawable.default_user_avatar)
                .showImageOnFail(R.drawable.default_user_avatar)
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).build();

        networkService.getUserInfo().saveIsFirstStart();

        // Hides the soft keyboard whenever the drawer finishes opening or closing, so it never
        // covers the menu or the screen behind it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                hideKeyboard(rootView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard(rootView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the current drawer state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        imageViewDrawerAvatar = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.imageViewDrawerAvatar);
        // A logged-in user goes to the settings fragment and a logged-out user to phone-number
        // entry; the drawer closes either way.
        imageViewDrawerAvatar.setOnClickListener(v -> {
            if (networkService.getUserInfo().isLogin())
                openFragmentAndSetTitle(SettingsFragment.newInstance(), "SettingsFragment", R.string.drawerSettings);
            else
                EnterPhoneNumberActivity.show(MainActivity.this);
            drawerLayout.closeDrawer(GravityCompat.START);
        });
        textViewDrawerName = navigationView.getHeaderView(0).findViewById(R.id.textViewDrawerName);
        // The listener is picked once, at view setup: logged-out users get null, so the name text
        // stays unclickable until init runs again, even after a later login.
        textViewDrawerName.setOnClickListener(networkService.getUserInfo().isLogin() ? (v -> {
            openFragmentAndSetTitle(ScoreFragment.newInstance(), "ScoreFragment", R.string.drawerScoreScreen);
            drawerLayout.closeDrawer(GravityCompat.START);
        }) : null);

        textViewDrawerBonus = navigationView.getHeaderView(0).findViewById(R.id.textViewDrawerBonus);
        // The bonus line always opens the score fragment, whatever the login state.
        textViewDrawerBonus.setOnClickListener(v -> {
            openFragmentAndSetTitle(ScoreFragment.newInstance(), "ScoreFragment", R.string.drawerScoreScreen);
            drawerLayout.closeDrawer(GravityCompat.START);
        });

        imageViewDrawerBadge = navigationView.getHeaderView(0).findViewById(R.id.imageViewDrawerBadge);
        imageViewDrawerBadge.setOnClickListener(v -> {
            BadgesActivity.show(MainActivity.this);
            drawerLayout.closeDrawer(GravityCompat.START);
        });
        // Fills the drawer menu and header now, after all the header views above are assigned;
        // onResume repeats this.
        updateMenuOverSettings();


        expandableLayout.setGravity(13);

        imageStar = expandableLayout.getHeaderLayout().findViewById(R.id.imageStar);
        AppCompatRatingBar ratingBarCommentAdd = expandableLayout.getContentLayout().findViewById(R.id.ratingBarCommentAdd);
        // Acts only while SupportFragment is the fragment in the container. The rating is
        // truncated to an int before sending, so a 4.5 becomes 4. The rate time is stored and the
        // bar hidden, which also stops the bounce timer.
        ratingBarCommentAdd.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            Fragment supportFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (supportFragment instanceof SupportFragment) {
                Utils.showToast(MainActivity.this, getResources().getString(R.string.thank_you_rate_operator));
                networkService.operatorRating(((SupportFragment) supportFragment).getLastSupportMessageId(), (int) rating);
                networkService.getUserInfo().saveLastRateTime(Calendar.getInstance().getTimeInMillis());
                hideRateSupport();
            }
        });

        // Tapping the header toggles the bar between expanded and collapsed; both helpers also
        // flip the star icon.
        expandableLayout.getHeaderLayout().setOnClickListener(v -> {
            if (expandableLayout.isOpened())
                collapsRateSupport();
            else
                expandRateSupport();

        });

        // The close button removes the whole rating bar, not just its content.
        expandableLayout.getHeaderLayout().findViewById(R.id.closeToolbar).setOnClickListener(v -> hideRateSupport());

    }

    /**
     * Builds a fresh App Indexing view action for the restaurant list on each call; onStart and
     * onStop both call it, so they report matching actions.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(getString(R.string.drawerRestraunts))
                .setUrl(Uri.parse("https://food.example/restaurants"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        final String action = intent.getAction();
        setIntent(intent);
        // Deep-link branch: a VIEW intent that carries a data URI.
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {

                // The cache is keyed by the full URI string; a hit opens that restaurant's screen
                // directly with its stored id, name and open state.
                IndexingRestraunt indexingRestraunt = networkService.getCache().getIndexingRestraunt(intent.getData().toString());
                if (indexingRestraunt != null) {
                    RestrauntActivity.show(MainActivity.this, "", 0, indexingRestraunt.getId(), indexingRestraunt.getName(), "code_open_by_indexing", indexingRestraunt.isWork());
                } else {
                    // URIs containing the promos path open the promo list; all other URIs go to
                    // Branch for resolving.
                    if (intent.getData() != null && intent.getData().toString().contains("food.example/promos"))
                        openFragmentAndSetTitle(PromoListFragment.newInstance(), "PromoListFragment", R.string.drawerPromo);
                    else {

                        Branch branch = Branch.getInstance();
                        // Branch resolves the link asynchronously and calls back later; on an
                        // error nothing opens, and the current fragment stays.
                        branch.initSession((referringParams, error) -> {
                            if (error == null) {
                                String non_branch_link = "";
                                try {
                                    // A missing key throws JSONException, which is swallowed, so
                                    // the link stays empty and the isEmpty check below skips
                                    // opening anything.
                                    non_branch_link = referringParams.getString("+non_branch_link");
                                } catch (JSONException e) {
                                }
                                if (!TextUtils.isEmpty(non_branch_link)) {
                                    // urlSuffics and openTab default to "" and 0 when no known
                                    // path segment matches.
                                    String urlSuffics = "";
                                    int openTab = 0;
                                    if (non_branch_link.contains("/menu/")) {
                                        urlSuffics = "/menu/";
                                        openTab = 0;
                                    } else if (non_branch_link.contains("/comments/")) {
                                        urlSuffics = "/comments/";
                                        openTab = 1;
                                    } else if (non_branch_link.contains("/info/")) {
                                        urlSuffics = "/info/";
                                        openTab = 2;
                                    }
                                    // Example: a link ending in "/menu/pizza" gives indexOf plus 6
                                    // and leaves "pizza" with tab 0, and "/comments/x" gives "x"
                                    // with tab 1. With no match the suffix is "", indexOf("") is
                                    // 0, and the substring equals the whole link.
                                    String uriData = non_branch_link.substring(non_branch_link.indexOf(urlSuffics) + urlSuffics.length());
                                    // This equality catches the no-match case above, so only links
                                    // with a recognised segment open a restaurant, which is looked
                                    // up by uriData with id -1.
                                    if (!uriData.equals(non_branch_link)) {
                                        RestrauntActivity.show(MainActivity.this, uriData, openTab, -1L, "", "", true);
                                    }
                                }
                            }
                        }, intent.getData(), this);
                    }
                }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Voice-search branch: logs the event, then passes the spoken query to the restaurant
            // list if one is attached.
            MyApplication.fireBaseEvent("voice_search");
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is forwarded only if a fragment tagged RestrauntsListFragment exists;
            // otherwise it is dropped.
            Fragment restListFragment = getSupportFragmentManager().findFragmentByTag("RestrauntsListFragment");
            if (restListFragment != null)
                ((RestrauntsListFragment) restListFragment).fromVoiceSearch(query);
        } else
            handleInent(intent);
    }

    /**
     * Routes intents that are neither deep links nor searches: the first branch handles intents
     * without extras, and the second uses the injected openMenuId.
     */
    private void handleInent(Intent intent) {
        if (intent.getExtras() == null) {
            // Opens comments or support for those two ids; anything else, including the default,
            // opens the restaurant list.
            switch (intent.getIntExtra("openMenuId", R.id.drawer_restraunts)) {
                case R.id.drawer_comments:
                    openFragmentAndSetTitle(UserCommentsFragment.newInstance(null), "UserCommentsFragment",
                            R.string.userCommentsTitle);
                    break;
                case R.id.drawer_support:
                    openFragmentAndSetTitle(SupportFragment.newInstance(), "SupportFragment", R.string.supportTitle);
                    break;
                default:
                    openFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment",
                            R.string.drawerRestraunts);
            }
        } else {
            // openMenuId is the value the generated subclass injects from the "openMenuId" extra;
            // 0 selects the push-notification handling.
            switch (openMenuId) {
                // Opened from a push notification
                case 0:
                    Amplitude.getInstance().logEvent("from_push");
                    networkService.addEvent("from_push");

                    String actionType = intent.getStringExtra("type");
                    String actionTypeOrgId = intent.getStringExtra("org_id");
                    // orgId stays 0 when org_id is absent or empty; otherwise the string must
                    // parse as a long.
                    long orgId =0L;
                    if (!TextUtils.isEmpty(actionTypeOrgId)) {
                        orgId = Long.parseLong(actionTypeOrgId);
                    }
                    // mapType stays -1 for an unrecognised type and falls to the default branch
                    // below. A null type skips the block entirely, so no fragment is opened.
                    int mapType = -1;
                    if (actionType != null) {

                        switch (actionType) {
                            case "chat":
                                mapType = 4;
                                break;
                            case "annulate":
                                mapType = 5;
                                break;
                            case "comment":
                                mapType = 0;
                                break;
                            case "cart":
                                mapType = 1;
                                break;
                            case "scope":
                                mapType = 2;
                                break;
                            case "action":
                                mapType = 3;
                                break;
                        }
                        // Example: type "action" with org_id "42" gives mapType 3 and orgId 42,
                        // which opens the list, the restaurant and then its promos; "action" with
                        // no org_id opens the promo list instead.
                        switch (mapType) {
                            case 0:
                                openFragmentAndSetTitle(UserCommentsFragment.newInstance(orgId), "UserCommentsFragment",
                                        R.string.drawerComments);
                                break;
                            case 1:
                                CartActivity.show(this);
                                break;
                            case 2:
                                openFragmentAndSetTitle(ScoreFragment.newInstance(), "ScoreFragment", R.string.drawerScoreScreen);
                                break;
                            case 3:

                                if (orgId==0) {
                                    openFragmentAndSetTitle(PromoListFragment.newInstance(), "PromoListFragment", R.string.drawerPromo);
                                }
                                else {
                                    // The list goes into the container first, so backing out of
                                    // the two activities started next lands on it. The promo list
                                    // starts last and sits on top of the restaurant screen.
                                    openFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment", R.string.drawerRestraunts);
                                    RestrauntActivity.show(MainActivity.this, "", 0, orgId, "", "", true);
                                    PromoListActivity.show(MainActivity.this, orgId, "");
                                }
                                break;
                            case 4:
                                openFragmentAndSetTitle(SupportFragment.newInstance(), "SupportFragment",
                                        R.string.drawerSupport);
                                break;
                            case 5:
                                openFragmentAndSetTitle(OrderHistoryFragment.newInstance(), "OrderHistoryFragment",
                                        R.string.drawerHistory);
                                break;
                            default:
                                // An unknown push type sends the user to the start screen and
                                // closes this activity; on Lollipop and later the close waits for
                                // any exit transition.
                                NewStartScreenActivity.show(this, true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    finishAfterTransition();
                                else
                                    finish();
                                break;
                        }
                    }
                    break;
                case R.id.drawer_comments:
                    openFragmentAndSetTitle(UserCommentsFragment.newInstance(null), "UserCommentsFragment",
                            R.string.userCommentsTitle);
                    break;
                case R.id.drawer_support:
                    openFragmentAndSetTitle(SupportFragment.newInstance(), "SupportFragment", R.string.supportTitle);
                    break;
                default:
                    openFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment",
                            R.string.drawerRestraunts);
            }
        }
    }

    /**
     * Defaults to the restaurant menu id when no "openMenuId" extra is injected.
     */
    @Extra
    protected int openMenuId = R.id.drawer_restraunts;
    //-----------------------     Drawer

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar image options built in init; updateMenuOverSettings needs them, so it must not run
     * before init.
     */
    private DisplayImageOptions displayAvatarImageOptions;
    /**
     * Drawer header views, looked up in init from header 0 and refreshed by
     * updateMenuOverSettings.
     */
    private RoundedImageView imageViewDrawerAvatar;
    private AppCompatTextView textViewDrawerName;
    private AppCompatTextView textViewDrawerBonus;
    private AppCompatImageView imageViewDrawerBadge;

    /**
     * On RESULT_OK, if the container holds the generated RestrauntsListFragment_ (matched by
     * simple class name), it is told to reload its list; RESULT_CANCELED and other codes change
     * nothing.
     */
    void onResultLogin(int resultCode) {
        switch (resultCode) {
            case RESULT_OK:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment.getClass().getSimpleName().equals(RestrauntsListFragment_.class.getSimpleName())) {
                    Fragment restListFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    ((UpdateRestAfterLogin) restListFragment).updateRestList();
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the drawer on each resume so login, avatar, name and bonus changes made in
        // other activities show up here.
        updateMenuOverSettings();
    }

    @Override
    public void openFragmentAndSetTitle(Fragment fragment, String tag, int resourceTitle) {

        // Replaces the container without adding to the back stack, so Back from any fragment
        // leaves the activity. Like any FragmentTransaction.commit, it must run before the
        // activity state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
        // The title comes from the resource id that each caller passes alongside the fragment.
        setTitle(resourceTitle);
    }

    @Override
    public void onHideShadow() {
        viewShadow.setVisibility(View.GONE);
    }

    @Override
    public void onShowShadow() {
        viewShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        Fragment supportFragment = getSupportFragmentManager().findFragmentByTag("SupportFragment");
        // Back is handled in priority order: close an open drawer first, then clear a sticker
        // selection in an attached SupportFragment, and only then do the default back action.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (supportFragment!=null && !((SupportFragment) supportFragment).isStikerIcon())
            ((SupportFragment) supportFragment).hideSelectedSticker();
        else
            super.onBackPressed();
    }

    //================================================================================
    // EVENT BUS
    //================================================================================

    @Subscribe
    public void onEvent(NeedLoginEvent event) {

        // The toast is wrapped so that a failure showing it cannot stop the login flag from being
        // cleared below.
        try {
            Utils.showToast(MainActivity.this,	getString(R.string.neeedLoginAgain));
        } catch (Exception e) {
            Timber.d(e);
        }
        // Marks the user as logged out; the drawer reflects this on the next
        // updateMenuOverSettings call.
        networkService.getUserInfo().saveIsLogin(false);

    }

    @Subscribe
    public void onEvent(ShowBannerEvent event) {
        BannerActivity.show(MainActivity.this, true);
    }

    @Override
    public void onOpenFragmentAndSetTitle(Fragment fragment, String fragmentTagName, int titleResource) {
        // Lets fragments swap the container through the same path as the drawer.
        openFragmentAndSetTitle(fragment, fragmentTagName, titleResource);
    }

    @Override
    public void updateMenuOverSettings() {
        // Clears the menu first, because inflateMenu adds items; without the clear, each resume
        // would duplicate the entries.
        navigationView.getMenu().clear();
        if (networkService.getUserInfo().isLogin())
            navigationView.inflateMenu(R.menu.menu_drawer_login);
        else
            navigationView.inflateMenu(R.menu.menu_drawer_unauthorized);


        // The avatar URL is loaded only for a logged-in user whose stored avatar is more than the
        // image host alone (an empty avatar path); otherwise the default image is set.
        if (networkService.getUserInfo().isLogin() && !networkService.getUserInfo().getUserAvatar().equals("https://api.delivery-service.example")) {
            imageLoader.displayImage(networkService.getUserInfo().getUserAvatar(),imageViewDrawerAvatar
                    ,
                    displayAvatarImageOptions);
        } else {
            // Default Avatar
            imageViewDrawerAvatar.setImageResource(R.drawable.default_user_avatar);
        }

        // A logged-in user with a non-empty name sees that name; everyone else sees the bonus
        // prompt string.
        if (networkService.getUserInfo().isLogin() && !networkService.getUserInfo().getUserName().equals(""))
            textViewDrawerName.setText(networkService.getUserInfo().getUserName());
        else
            textViewDrawerName.setText(textViewDrawerName.getResources().getString(R.string.drawerHeaderYouHaveBonus));
        // The bonus count is passed both as the plural quantity, which picks the word form, and as
        // the format argument shown in the text.
        textViewDrawerBonus.setText(textViewDrawerBonus.getResources().getQuantityString(R.plurals.ballsCounterFirstCaps, networkService.getUserInfo().getUserHaveBonus(),
                networkService.getUserInfo().getUserHaveBonus()));
        // The badge is hidden when logged out. When logged in with an empty badge code, the view
        // stays visible but keeps whatever image it already had.
        if (!networkService.getUserInfo().isLogin())
            imageViewDrawerBadge.setVisibility(View.GONE);
        else {
            imageViewDrawerBadge.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(networkService.getUserInfo().getUserBadgeCode())) {
                imageViewDrawerBadge.setImageResource(Utils.getBadgeDrawableIdentifier(MainActivity.this, networkService.getUserInfo().getUserBadgeCode(), "m"));
            }
        }
    }

    //================================================================================
    // Android Permissions
    //================================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each request code is answered by the fragment found by its tag: 203 and 202 go to
        // SupportFragment, 903 and 902 to SettingsFragment. An empty result array counts as a
        // denial and shows a snackbar.
        switch (requestCode) {
            case 203: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment supportFragment = getSupportFragmentManager().findFragmentByTag("SupportFragment");
                    if (supportFragment != null)
                        ((SupportFragment) supportFragment).startCameraImagePicker();

                }
                else {
                    Utils.showShackbar(this, getString(R.string.need_permissions_add_image_to_chat), findViewById(R.id.container));
                }
                return;
            }
            case 202: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment supportFragment = getSupportFragmentManager().findFragmentByTag("SupportFragment");
                    if (supportFragment != null)
                        ((SupportFragment) supportFragment).startDialogAddImage();
                }
                else {
                    Utils.showShackbar(this, getString(R.string.need_permissions_add_image_to_chat), findViewById(R.id.container));
                }
                return;
            }

            case 903: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
                    if (settingsFragment != null)
                        ((SettingsFragment) settingsFragment).startCameraImagePicker();

                }
                else {
                    // The settings screen showed its progress while it asked; it shows its data again.
                    Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
                    if (settingsFragment != null)
                        ((SettingsFragment) settingsFragment).setDataView();
                    Utils.showShackbar(this, getString(R.string.need_permissions_edit_avatar), findViewById(R.id.container));
                }
                return;
            }
            case 902: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SettingsFragment");
                    if (settingsFragment != null)
                        ((SettingsFragment) settingsFragment).startDialogEditAvatar();
                }
                else {
                    Utils.showShackbar(this, getString(R.string.need_permissions_edit_avatar), findViewById(R.id.container));
                }
                return;
            }


        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Any drawer choice first removes the support-rating bar and stops its bounce timer.
        hideRateSupport();
        switch (menuItem.getItemId()) {
            case R.id.drawer_address:
                // Address change goes back to the start screen and closes this activity instead of
                // swapping a fragment.
                NewStartScreenActivity.show(this, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition();
                else
                    finish();
                break;

            // The place of default among the labels does not affect matching: only ids not listed
            // below, such as the restaurant entry, open the restaurant list.
            default:
                openFragmentAndSetTitle(RestrauntsListFragment.newInstance(), "RestrauntsListFragment", R.string.drawerRestraunts);
                break;
            case R.id.drawer_comments:
                openFragmentAndSetTitle(UserCommentsFragment.newInstance(null), "UserCommentsFragment", R.string.userCommentsTitle);
                break;
            case R.id.drawer_promo:
                openFragmentAndSetTitle(PromoListFragment.newInstance(), "PromoListFragment", R.string.drawerPromo);
                break;
            case R.id.drawer_history:
                openFragmentAndSetTitle(OrderHistoryFragment.newInstance(), "OrderHistoryFragment",
                        R.string.drawerHistory);
                break;
            case R.id.drawer_agreement:
                AgreementActivity.show(MainActivity.this, true);
                break;
            case R.id.drawer_settings:
                openFragmentAndSetTitle(SettingsFragment.newInstance(), "SettingsFragment", R.string.drawerSettings);
                break;
            case R.id.drawer_support:
                openFragmentAndSetTitle(SupportFragment.newInstance(), "SupportFragment", R.string.supportTitle);
                break;
            case R.id.drawer_login:
                EnterPhoneNumberActivity.show(this);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as checked.
        return false;
    }

    //================================================================================
    // RateSupport
    //================================================================================

    private final Handler animationHandler = new Handler();
    /**
     * Shows the bar and starts the bounce loop only when the bar is not already visible, so
     * repeated calls never start a second loop.
     */
    @Override
    public void showRateSupport() {
        if (expandableLayout.getVisibility() != View.VISIBLE ) {
            expandableLayout.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // setStatusBarColor takes effect only with this flag, so the flag is added before
                // the color is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_status_bar));
            }

            startRateAnimation();

        }


    }

    @Override
    public void hideRateSupport() {
        if (expandableLayout.getVisibility() != View.GONE) {
            // Cancels the pending bounce repeat first, so the loop does not restart after the bar
            // is hidden.
            animationHandler.removeCallbacksAndMessages(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            }
            // An expanded bar is collapsed immediately and its star restored, so the next
            // showRateSupport starts from the collapsed state.
            if (expandableLayout.isOpened()) {
                expandableLayout.hideMoment();
                imageStar.setVisibility(View.VISIBLE);
            }
            expandableLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void expandRateSupport() {
        // Expands the content with the rating bar and hides the header star while it is open.
        expandableLayout.show();
        imageStar.setVisibility(View.GONE);
    }

    @Override
    public void collapsRateSupport() {
        // Collapses the content and brings the star back.
        expandableLayout.hide();
        imageStar.setVisibility(View.VISIBLE);
    }

    // Bounces the rate header and repeats every 5 seconds until hidden
    private void startRateAnimation() {
        // Reads the theme's action bar height in pixels; if the attribute does not resolve, the
        // height stays 0.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        final int finalActionBarHeight = actionBarHeight;
        // The forward animation runs for 500 ms. When it ends, a second ResizeAnimation with -6
        // and the height plus 6, in place of 6 and the height, runs for another 500 ms, so each
        // bounce has two phases.
        ResizeAnimation resizeAnimation = new ResizeAnimation(expandableLayout.getHeaderLayout(), 6, actionBarHeight);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ResizeAnimation backAnimation = new ResizeAnimation(expandableLayout.getHeaderLayout(), -6, finalActionBarHeight + 6);
                backAnimation.setDuration(500);
                expandableLayout.getHeaderLayout().startAnimation(backAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resizeAnimation.setDuration(500);
        expandableLayout.getHeaderLayout().startAnimation(resizeAnimation);

        // Clears any earlier post so that exactly one repeat is pending, then schedules the next
        // bounce in 5000 ms; the loop runs until hideRateSupport clears the handler.
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.postDelayed(this::startRateAnimation, 5000);
    }
}
