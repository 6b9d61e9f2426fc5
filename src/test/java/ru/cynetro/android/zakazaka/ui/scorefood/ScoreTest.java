package ru.cynetro.android.zakazaka.ui.scorefood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.cynetro.android.zakazaka.AccountTestBase;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.ui.MainActivity_;

/** The points screen and how points are earned. */
public class ScoreTest extends AccountTestBase {

    /**
     * The drawer's points line opens the points screen with the balance and its two tabs; «how it
     * works» opens the screen where sharing on VK, joining the VK group and rating the app each
     * bring the points the server grants, which the points screen then shows.
     */
    @Test
    public void balanceTabsAndEarningBySharingJoiningAndRating() {
        String phone = "79005000050";
        chooseKazanAddress();
        loginAs("9005000050");
        server.addBonus(phone, 10);
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();

        screen.findViewById(R.id.textViewDrawerBonus).performClick();
        shadowOf().idle();
        assertEquals("Еда за баллы", screen.getTitle().toString());
        waitFor("profile.detail", () -> "10 бонусных баллов".equals(text(screen, R.id.textViewScoreFoodAmount)));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(Arrays.asList("Блюда", "Рестораны"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());

        screen.findViewById(R.id.textViewScoreFoodHowItWorks).performClick();
        Intent howStart = started(HowItWorksActivity_.class);
        main.pause().stop();
        ActivityController<HowItWorksActivity_> how = Robolectric.buildActivity(HowItWorksActivity_.class, howStart).setup();
        Activity howScreen = how.get();
        shadowOf().idle();
        assertEquals("Как получить баллы", howScreen.getTitle().toString());

        howScreen.findViewById(R.id.imageViewHowItWorksVK).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        waitFor("profile.bonus.share vk", () -> server.bonus(phone) == 60 && userInfo().getSocialSharingBonusList().contains("vk"));
        howScreen.findViewById(R.id.imageViewHowItWorksVKGroup).performClick();
        waitFor("profile.bonus.share vk_group", () -> server.bonus(phone) == 110
                && userInfo().getSocialSharingBonusList().contains("vk_group"));
        howScreen.findViewById(R.id.buttonHowItWorksEvaluateApp).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));
        waitFor("profile.bonus.appstore.mark", () -> server.bonus(phone) == 210);

        how.pause().stop().destroy();
        main.restart().resume();
        waitFor("the new balance", () -> "210 бонусных баллов".equals(text(screen, R.id.textViewScoreFoodAmount)));
    }

    /**
     * A network that has brought its points is not asked again (the screen shows no progress and
     * the server is not called); rating the app a second time is refused by the server, whose
     * message shows, and the balance stays.
     */
    @Test
    public void rewardedShareNotAskedAgainAndSecondRatingRefused() {
        String phone = "79005000051";
        chooseKazanAddress();
        loginAs("9005000051");
        Activity howScreen = Robolectric.buildActivity(HowItWorksActivity_.class,
                HowItWorksActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).get()).setup().get();
        shadowOf().idle();

        howScreen.findViewById(R.id.imageViewHowItWorksTwitter).performClick();
        waitFor("profile.bonus.share tw", () -> userInfo().getSocialSharingBonusList().contains("tw"));
        assertEquals(50, server.bonus(phone));
        howScreen.findViewById(R.id.imageViewHowItWorksTwitter).performClick();
        assertEquals(android.view.View.GONE, howScreen.findViewById(R.id.frameLayoutHowItWorksProgress).getVisibility());

        howScreen.findViewById(R.id.buttonHowItWorksEvaluateApp).performClick();
        waitFor("profile.bonus.appstore.mark", () -> server.bonus(phone) == 150
                && howScreen.findViewById(R.id.frameLayoutHowItWorksProgress).getVisibility() == android.view.View.GONE);
        howScreen.findViewById(R.id.buttonHowItWorksEvaluateApp).performClick();
        waitFor("the second rating refused", () -> "Баллы за оценку уже начислены".equals(snackbar(howScreen)));
        assertEquals(150, server.bonus(phone));
    }

    /**
     * A guest's drawer and points screen show the stored balance (none) without asking the server; sharing from
     * «how it works» is refused by the server for want of a login, and its message shows.
     */
    @Test
    public void guestSeesStoredBalanceAndShareNeedsLogin() {
        chooseKazanAddress();
        ActivityController<MainActivity_> main = openMainScreen();
        Activity screen = main.get();
        // A guest's stored balance is the preferences' default, 0 (UserStorage).
        assertEquals("0 Баллов", text(screen, R.id.textViewDrawerBonus));
        screen.findViewById(R.id.textViewDrawerBonus).performClick();
        shadowOf().idle();
        assertEquals("0 бонусных баллов", text(screen, R.id.textViewScoreFoodAmount));

        screen.findViewById(R.id.textViewScoreFoodHowItWorks).performClick();
        Activity howScreen = Robolectric.buildActivity(HowItWorksActivity_.class, started(HowItWorksActivity_.class)).setup().get();
        shadowOf().idle();
        howScreen.findViewById(R.id.imageViewHowItWorksFacebook).performClick();
        waitFor("profile.bonus.share refused", () -> "Необходима авторизация".equals(snackbar(howScreen)));
        assertTrue(userInfo().getSocialSharingBonusList().isEmpty());
    }

    private static org.robolectric.shadows.ShadowLooper shadowOf() {
        return org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
    }
}
