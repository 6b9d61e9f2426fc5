/*
 * Runs a five-page swipeable intro tour and then hands off to either the agreement screen or the
 * start screen. A ViewPager gets its pages from ScreenSlidePagerAdapter, and each page is a
 * ProductTourFragment inflating its own layout. CrossfadePageTransformer cancels the pager's
 * normal slide and animates the pieces inside each page instead. It also logs an analytics event
 * when a page comes to rest. A page-change listener keeps the dot indicator, the skip/next/done
 * buttons and selectedIndex in step with the current page. Swiping forward past the last page, or
 * pressing skip or done, calls endTutorial. networkService is never assigned here, so the activity
 * must be started as ProductTourActivity_, which fills it in before onCreate runs.
 */
package ru.cynetro.android.zakazaka.ui.producttour;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.my.tracker.MyTracker;
import com.nineoldandroids.view.ViewHelper;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

public class ProductTourActivity extends AppCompatActivity {

    /**
     * Read by endTutorial and by the transformer's analytics calls; ProductTourActivity_ assigns
     * it before this class's onCreate runs.
     */
    protected NetworkService networkService;

    /**
     * The number of pages
     */
    static final int NUM_PAGES = 5;
    /**
     * Set by onPageScrollStateChanged when a scroll starts while the last page is selected.
     * onPageScrolled then uses it to end the tour on a forward swipe past the end, and clears it.
     */
    private boolean mPageEnd = false;
    private AppCompatButton skip;
    private AppCompatImageButton next;
    private AppCompatButton done;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager pager;

    /**
     * Launches the ProductTourActivity_ subclass rather than this class, so that networkService
     * gets injected.
     */
    public static void show(Activity activity) {
        ProductTourActivity_.intent(activity).start();
    }

    /**
     * On API 21 and later, passes a scene-transition options bundle made from the calling
     * activity. Older versions get a plain start.
     */
    public static void showWithAnimation(Activity activity, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The superclass onCreate comes first. In ProductTourActivity_ the injection of
        // networkService has already happened before this call chain reaches here.
        super.onCreate(savedInstanceState);

        // From KitKat on, the status bar is made translucent, so the layout draws underneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tutorial);

        AppCompatImageView imageView = findViewById(R.id.imageDeliveryLogo);
        // Adds Utils.dpToPix(25.0) of top padding only on Lollipop and later; older versions get
        // zero padding.
        imageView.setPadding(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Utils.dpToPix(25.0) : 0, 0, 0);
        skip = findViewById(R.id.skip);
        skip.setOnClickListener(view -> endTutorial());
        next = findViewById(R.id.next);
        // Moves forward one page with smooth scrolling. The button is hidden on the last page, so
        // it never asks for an index past the end.
        next.setOnClickListener(view -> pager.setCurrentItem(pager.getCurrentItem() + 1, true));
        done = findViewById(R.id.done);
        done.setOnClickListener(view -> endTutorial());
        // Instantiate a ViewPager and a PagerAdapter.
        pager = findViewById(R.id.pager);
        // pagerAdapter is a field declared further down. The listener below reads it for getCount,
        // so it must be assigned before the listener is added.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Passing true draws the pages in reverse order, so later pages sit beneath earlier ones
        // while the transformer keeps them overlapped in place.
        pager.setPageTransformer(true, new CrossfadePageTransformer());
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // ViewPager reports the index of the leftmost visible page. So while
                        // dragging back from page 4, position is 3 and the tour does not end. Only
                        // a drag toward a page past the last one reports position 4 with mPageEnd
                        // set.
                        if (mPageEnd && position == pagerAdapter.getCount() - 1) {
                            endTutorial();
                            // The flag is cleared so repeated scroll callbacks in the same gesture
                            // do not call endTutorial again.
                            mPageEnd = false;
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        setIndicator(position);
                        // Index 4 is the last page, because NUM_PAGES is 5. There only done is
                        // shown; on every earlier page skip and next are shown and done is hidden.
                        if (position == 4) {
                            skip.setVisibility(View.GONE);
                            next.setVisibility(View.GONE);
                            done.setVisibility(View.VISIBLE);
                        } else if (position < 4) {
                            skip.setVisibility(View.VISIBLE);
                            next.setVisibility(View.VISIBLE);
                            done.setVisibility(View.GONE);
                        }
                        // Remembered for onPageScrollStateChanged, which has no position argument
                        // of its own.
                        selectedIndex = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Runs on every state change (dragging, settling, idle). mPageEnd
                        // therefore becomes true as soon as a drag starts on the last page.
                        mPageEnd = selectedIndex == pagerAdapter.getCount() - 1;
                    }
                });
        // Runs last, after the listener is attached. No page change can be delivered before
        // onCreate returns, so circles exists before setIndicator is first called from a page
        // change.
        buildCircles();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyTracker.onStartActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyTracker.onStopActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pager != null) {
            // Drops the page-change listener so no callback calls endTutorial or touches views
            // after destruction.
            pager.clearOnPageChangeListeners();
        }
    }

    /**
     * Holds the NUM_PAGES indicator dots that setIndicator recolours by child index.
     */
    private LinearLayoutCompat circles;

    private void buildCircles() {
        circles = (LinearLayoutCompat) findViewById(R.id.circles);

        float scale = getResources().getDisplayMetrics().density;
        // Converts 5dp to pixels, rounding to the nearest whole pixel. Example: with density 2.75,
        // 5 × 2.75 + 0.5 = 14.25, which truncates to 14px of padding on each side.
        int padding = (int) (5 * scale + 0.5f);

        // Adds exactly NUM_PAGES dots in order, so child i of circles matches page i.
        for (int i = 0; i < NUM_PAGES; i++) {
            AppCompatImageView circle = new AppCompatImageView(this);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            circles.addView(circle);
        }

        // Marks the first page as current, since the pager starts at index 0 and onPageSelected
        // does not fire for the initial page.
        setIndicator(0);
    }

    private PagerAdapter pagerAdapter;

    /**
     * Tints the dot at index with selected_point and every other dot with point. An index of
     * NUM_PAGES or more leaves all dots unchanged.
     */
    private void setIndicator(int index) {
        if (index < NUM_PAGES) {
            for (int i = 0; i < NUM_PAGES; i++) {
                AppCompatImageView circle;
                circle = (AppCompatImageView) circles.getChildAt(i);
                if (i == index) {
                    circle.setColorFilter(ContextCompat.getColor(this, R.color.selected_point));
                } else {
                    circle.setColorFilter(ContextCompat.getColor(this, R.color.point));
                }
            }
        }
    }

    /**
     * Chooses the next screen from the user info: the start screen if the agreement has been read,
     * otherwise the agreement screen. Either way the tour finishes and a fade replaces the default
     * transition.
     */
    private void endTutorial() {
        if (networkService.getUserInfo().isReadAgreement()) {
            NewStartScreenActivity.show(this, false);
        } else {
            AgreementActivity.show(this, false);
        }
        finish();
        // Called after finish and startActivity so the fade applies to the transition that is
        // leaving this activity.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * A simple pager adapter that represents 5 ProductTourFragment pages, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps each page index to its own layout. The pager asks only for indices below getCount,
         * which is 0 to 4.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment1);
                case 1:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment2);
                case 2:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment3);
                case 3:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment4);
                case 4:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment5);
                case 5:
                    return ProductTourFragment.newInstance(R.layout.welcome_fragment6);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Ties the page count to NUM_PAGES, which also drives the indicator dots and the
            // last-page checks in the listener.
            return NUM_PAGES;
        }
    }

    /**
     * Updated in onPageSelected and read in onPageScrollStateChanged. It starts at 0 to match the
     * pager's initial page.
     */
    private int selectedIndex = 0;

    /**
     * Receives each attached page together with its offset from the centre. The offset is 0 when
     * the page is centred, ranges from 0 to 1 as the page moves right, and from 0 to −1 as it
     * moves left. Each page layout contains only some of the ids looked up below, so many lookups
     * return null. The page kind is detected by which imagesN container is present.
     */
    private class CrossfadePageTransformer implements ViewPager.PageTransformer {

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            View welcomeLayout = view.findViewById(R.id.welcome_fragment);
            View heading = view.findViewById(R.id.heading);
            View content = view.findViewById(R.id.content);

            View a1phone = view.findViewById(R.id.a1phone);
            View a1leftSmallCloud = view.findViewById(R.id.a1leftSmallCloud);
            View a1rightSmallCloud = view.findViewById(R.id.a1rightSmallCloud);
            View a1rightBigCloud = view.findViewById(R.id.a1rightBigCloud);
            View a1leftBigCloud = view.findViewById(R.id.a1leftBigCloud);

            View gItem = view.findViewById(R.id.gItem);
            View gItemContent = view.findViewById(R.id.gItemContent);
            View fireItem = view.findViewById(R.id.fireItem);
            View fireItemContent = view.findViewById(R.id.fireItemContent);
            View dawItem = view.findViewById(R.id.dawItem);
            View dawItemContent = view.findViewById(R.id.dawItemContent);

            View rightMessage = view.findViewById(R.id.rightMessage);
            View messageShadow = view.findViewById(R.id.messageShadow);
            View leftMessage = view.findViewById(R.id.leftMessage);
            View emptyRating = view.findViewById(R.id.emptyRating);
            View fullRating = view.findViewById(R.id.fullRating);
            View messageContent = view.findViewById(R.id.messageContent);

            View centralDialog = view.findViewById(R.id.centralDialog);
            View leftDialog = view.findViewById(R.id.leftDialog);
            View rightDialog = view.findViewById(R.id.rightDialog);

            View doubleCard = view.findViewById(R.id.doubleCard);
            View visaCaption = view.findViewById(R.id.visaCaption);
            View masterCardCaption = view.findViewById(R.id.masterCardCaption);
            View greySquareVisa = view.findViewById(R.id.greySquareVisa);
            View greySquareMasterCard = view.findViewById(R.id.greySquareMasterCard);
            View cardDescription = view.findViewById(R.id.cardDescription);

            // Within (−1, 1), translationX is set to −position × pageWidth. This exactly cancels
            // the pager's own slide. Example: pageWidth 1080 at position 0.5 gives −540, so the
            // page stays put and only its inner views move.
            if (0 <= position && position < 1) { // [0, 1)
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }
            if (-1 < position && position < 0) { // (-1, 0)
                ViewHelper.setTranslationX(view, pageWidth * -position);
            }

            // Pages that are fully off screen are left as they are. The rest of the method only
            // handles visible pages.
            if (!(position > -1.0f && position < 1.0f)) {
                return;
            }

            // Exactly 0 means the page is settled in the centre. Rather than animating, the method
            // logs the tutorial event for whichever imagesN layout the page has, both to
            // networkService and to Amplitude.
            if (position == 0) {
                if (view.findViewById(R.id.images1) != null) {
                    networkService.addEvent("action_tutorial_1");
                    Amplitude.getInstance().logEvent("action_tutorial_1");
                }
                if (view.findViewById(R.id.images2) != null) {
                    networkService.addEvent("action_tutorial_2");
                    Amplitude.getInstance().logEvent("action_tutorial_2");
                }
                if (view.findViewById(R.id.images3) != null) {
                    networkService.addEvent("action_tutorial_3");
                    Amplitude.getInstance().logEvent("action_tutorial_3");
                }
                if (view.findViewById(R.id.images4) != null) {
                    networkService.addEvent("action_tutorial_4");
                    Amplitude.getInstance().logEvent("action_tutorial_4");
                }
                if (view.findViewById(R.id.images5) != null) {
                    networkService.addEvent("action_tutorial_5");
                    Amplitude.getInstance().logEvent("action_tutorial_5");
                }
            } else {
                if (welcomeLayout != null) {
                    // Fades the whole page as it moves away from the centre. Example: position
                    // −0.25 gives alpha 0.75.
                    ViewHelper.setAlpha(welcomeLayout, 1 - Math.abs(position));
                }
                if (heading != null) {
                    // Heading and content slide at full page width times position while fading
                    // with the same 1 − |position| curve.
                    ViewHelper.setTranslationX(heading, pageWidth * position);
                    ViewHelper.setAlpha(heading, 1 - Math.abs(position));
                }
                if (content != null) {
                    ViewHelper.setTranslationX(content, pageWidth * position);
                    ViewHelper.setAlpha(content, 1 - Math.abs(position));
                }
                if (view.findViewById(R.id.images1) != null) {
                    // Page 1 parallax: each piece moves a different fraction of the width.
                    // Example: pageWidth 1080 at position 0.3 moves a1phone by 1080 / 1.5 × 0.3 =
                    // 216px and a1leftSmallCloud by about 295px.
                    ViewHelper.setTranslationX(a1phone, (float) (pageWidth / 1.5 * position));
                    ViewHelper.setTranslationX(a1leftSmallCloud, (float) (pageWidth / 1.1 * position));
                    ViewHelper.setTranslationX(a1rightSmallCloud, (float) (pageWidth / 1.3 * position));
                    ViewHelper.setTranslationX(a1rightBigCloud, (float) (pageWidth / 1.4 * position));
                    ViewHelper.setTranslationX(a1leftBigCloud, (float) (pageWidth / 1.7 * position));
                }
                // Positive positions mean the page is leaving to the right, or the next page is
                // entering from the right. Each layout has its own animation for each direction.
                if (position > 0) {
                    if (view.findViewById(R.id.images2) != null) {
                        // Contents shrink horizontally toward their left edge, because the pivot
                        // is set to 0, at five times the offset. Example: 0.1 gives scale 0.5. At
                        // 0.2 the scale reaches 0, so beyond that they are hidden.
                        if (position < 0.2) {
                            gItemContent.setVisibility(View.VISIBLE);
                            fireItemContent.setVisibility(View.VISIBLE);
                            dawItemContent.setVisibility(View.VISIBLE);
                            ViewHelper.setPivotX(gItemContent, 0);
                            ViewHelper.setScaleX(gItemContent, 1 - position * 5);
                            ViewHelper.setPivotX(fireItemContent, 0);
                            ViewHelper.setScaleX(fireItemContent, 1 - position * 5);
                            ViewHelper.setPivotX(dawItemContent, 0);
                            ViewHelper.setScaleX(dawItemContent, 1 - position * 5);
                        } else {
                            gItemContent.setVisibility(View.GONE);
                            fireItemContent.setVisibility(View.GONE);
                            dawItemContent.setVisibility(View.GONE);
                        }
                        ViewHelper.setTranslationX(gItem, pageWidth * position);
                        ViewHelper.setTranslationX(fireItem, (float) (pageWidth / 1.5 * position));
                        // pageWidth / 2 is integer division before it is multiplied by position.
                        ViewHelper.setTranslationX(dawItem, (pageWidth / 2) * position);
                    }
                    if (view.findViewById(R.id.images3) != null) {
                        // Between 0.2 and 0.4, emptyRating grows as 5 × position − 1: 0.3 gives
                        // 0.5 and 0.4 gives 1. At 0.2 or below, fullRating shrinks as 1 − 5 ×
                        // position. At 0.4 or above, neither view is changed and both keep their
                        // last values.
                        if (position < 0.4) {
                            if (position > 0.2) {
                                emptyRating.setVisibility(View.VISIBLE);
                                fullRating.setVisibility(View.GONE);
                                ViewHelper.setPivotX(emptyRating, 0);
                                ViewHelper.setScaleX(emptyRating, position * 5 - 1);
                            } else {
                                emptyRating.setVisibility(View.GONE);
                                fullRating.setVisibility(View.VISIBLE);
                                ViewHelper.setPivotX(fullRating, 0);
                                ViewHelper.setScaleX(fullRating, 1 - position * 5);
                            }
                        }
                        if (position < 0.2) {
                            messageContent.setVisibility(View.VISIBLE);
                            ViewHelper.setPivotX(messageContent, 0);
                            ViewHelper.setScaleX(messageContent, 1 - position * 5);
                        } else {
                            messageContent.setVisibility(View.GONE);
                        }
                        // The left message and its shadow move left while the right message moves
                        // right, both by width / 1.3 × position.
                        ViewHelper.setTranslationX(leftMessage, (float) (-pageWidth / 1.3 * position));
                        ViewHelper.setTranslationX(messageShadow, (float) (-pageWidth / 1.3 * position));
                        ViewHelper.setTranslationX(rightMessage, (float) (pageWidth / 1.3 * position));
                    }
                    if (view.findViewById(R.id.images4) != null) {
                        ViewHelper.setScaleX(centralDialog, 1 - position);
                        ViewHelper.setScaleY(centralDialog, 1 - position);
                        // Side dialogs fade three times faster than they shrink, so alpha reaches
                        // 0 at position 1/3 while their scale is still about 0.67.
                        ViewHelper.setAlpha(leftDialog, 1 - 3 * position);
                        ViewHelper.setScaleX(leftDialog, 1 - position);
                        ViewHelper.setScaleY(leftDialog, 1 - position);
                        ViewHelper.setAlpha(rightDialog, 1 - 3 * position);
                        ViewHelper.setScaleX(rightDialog, 1 - position);
                        ViewHelper.setScaleY(rightDialog, 1 - position);
                    }
                    if (view.findViewById(R.id.images5) != null) {
                        if (position < 0.2) {
                            cardDescription.setVisibility(View.VISIBLE);
                            ViewHelper.setPivotX(cardDescription, 0);
                            ViewHelper.setScaleX(cardDescription, 1 - position * 5);
                        } else {
                            cardDescription.setVisibility(View.GONE);
                        }
                        // doubleCard rises by |h/20 − h/1.1 × p²|, where h/20 is integer division.
                        // Example: h 2000 at p 0.5 gives |100 − 454.5| = 354.5, so translationY is
                        // −354.5. At p 0 it is −100.
                        ViewHelper.setTranslationY(doubleCard, (float) -Math.abs(pageHeight / 20 - pageHeight / 1.1 * position * position));
                        ViewHelper.setScaleX(visaCaption, 1 - position);
                        ViewHelper.setScaleY(visaCaption, 1 - position);
                        ViewHelper.setScaleX(masterCardCaption, 1 - position);
                        ViewHelper.setScaleY(masterCardCaption, 1 - position);
                        // The captions and grey squares are shown only while position is below
                        // 0.2, and their scale follows 1 − position.
                        if (position < 0.2) {
                            visaCaption.setVisibility(View.VISIBLE);
                            masterCardCaption.setVisibility(View.VISIBLE);
                            greySquareVisa.setVisibility(View.VISIBLE);
                            greySquareMasterCard.setVisibility(View.VISIBLE);
                        } else {
                            visaCaption.setVisibility(View.GONE);
                            masterCardCaption.setVisibility(View.GONE);
                            greySquareVisa.setVisibility(View.GONE);
                            greySquareMasterCard.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (view.findViewById(R.id.images2) != null) {
                        // Negative positions mean the page is leaving to the left. The page 2
                        // items move up by fractions of the page height, since position is
                        // negative.
                        ViewHelper.setTranslationY(gItem, (float) (pageHeight / 1.4 * position));
                        ViewHelper.setTranslationY(fireItem, (float) (pageHeight / 1.7 * position));
                        // pageHeight / 2 is integer division before it is multiplied by position.
                        ViewHelper.setTranslationY(dawItem, (pageHeight / 2) * position);
                    }
                    if (view.findViewById(R.id.images3) != null) {
                        ViewHelper.setTranslationX(leftMessage, (float) (pageWidth / 1.1 * position));
                        ViewHelper.setTranslationX(messageShadow, (float) (pageWidth / 1.1 * position));
                        ViewHelper.setTranslationX(rightMessage, (float) (-pageWidth / 1.3 * position));
                    }
                    if (view.findViewById(R.id.images4) != null) {
                        // Mirrors the right-side branch: at −1/3 alpha reaches 0, and scale
                        // follows 1 + position.
                        ViewHelper.setAlpha(centralDialog, 1 + 3 * position);
                        ViewHelper.setScaleX(centralDialog, 1 + 1 * position);
                        ViewHelper.setScaleY(centralDialog, 1 + 1 * position);
                        ViewHelper.setAlpha(leftDialog, 1 + 3 * position);
                        ViewHelper.setScaleX(leftDialog, 1 + 1 * position);
                        ViewHelper.setScaleY(leftDialog, 1 + 1 * position);
                        ViewHelper.setAlpha(rightDialog, 1 + 3 * position);
                        ViewHelper.setScaleX(rightDialog, 1 + 1 * position);
                        ViewHelper.setScaleY(rightDialog, 1 + 1 * position);
                    }
                    if (view.findViewById(R.id.images5) != null) {
                        // With a negative offset, both terms inside the abs have the same sign, so
                        // the card always rises. Example: h 2000 at p −0.5 gives −(100 + 454.5) =
                        // −554.5.
                        ViewHelper.setTranslationY(doubleCard, (float) -Math.abs(-pageHeight / 20 - pageHeight / 1.1 * position * position));
                        ViewHelper.setScaleX(visaCaption, 1 + position);
                        ViewHelper.setScaleY(visaCaption, 1 + position);
                        ViewHelper.setScaleX(masterCardCaption, 1 + position);
                        ViewHelper.setScaleY(masterCardCaption, 1 + position);
                        // Mirrors the right-side cutoff: the captions stay visible until the page
                        // is 0.2 of a width to the left.
                        if (position > -0.2) {
                            visaCaption.setVisibility(View.VISIBLE);
                            masterCardCaption.setVisibility(View.VISIBLE);
                            greySquareVisa.setVisibility(View.VISIBLE);
                            greySquareMasterCard.setVisibility(View.VISIBLE);
                        } else {
                            visaCaption.setVisibility(View.GONE);
                            masterCardCaption.setVisibility(View.GONE);
                            greySquareVisa.setVisibility(View.GONE);
                            greySquareMasterCard.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous tour page, and only leaves the activity from the first page.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
