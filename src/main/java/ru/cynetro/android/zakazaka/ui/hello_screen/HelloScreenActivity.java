/*
 * Runs a timed greeting screen and then hands off to the next screen. When the views are bound,
 * init picks a time of day from the current hour and a winter flag from the month. It uses these
 * to choose the drawables, the cloud opacity and the greeting text, and adds the user's name to
 * the greeting. It then starts a 4500 ms CountDownTimer. Each tick converts the time left into
 * elapsed milliseconds and places every animated view according to the window that elapsed time
 * falls in. When the timer finishes, or when the screen resumes after onStop has cleared the
 * timer, the user goes to the agreement screen or to the start and banner screens.
 */
package ru.cynetro.android.zakazaka.ui.hello_screen;

import android.app.Activity;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.snow.SnowView;
import ru.cynetro.android.zakazaka.ui.ParentActivity;
import ru.cynetro.android.zakazaka.ui.agreement.AgreementActivity;
import ru.cynetro.android.zakazaka.ui.banner.BannerActivity;
import ru.cynetro.android.zakazaka.ui.geolocation.NewStartScreenActivity;
import ru.cynetro.android.zakazaka.utils.Utils;

@EActivity
public class HelloScreenActivity extends ParentActivity {

    /**
     * Requested tick interval in ms. The real rate is limited by the main thread. Each tick
     * recomputes every view from elapsed time alone, so skipped ticks cause no drift.
     */
    public static final int STEP_UPDATE_ANIMATION = 1;

    /**
     * LONG_* values are durations in ms and TIME_START_* values are offsets from the timer start.
     * Each animation's active window is start to start + long. For example, the delivery logo
     * fades over 500 to 1400.
     */
    public static final int LONG_START_PAUSE = 500;
    public static final int LONG_LOGO_SCALE_PLUS_ANIMATION = 267;
    public static final int LONG_LOGO_SCALE_MINES_ANIMATION = 333;
    public static final int LONG_LOGO_DELIVERY_ANIMATION = 900;

    public static final int TIME_START_LOGO_DELIVERY_ANIMATION = LONG_START_PAUSE;
    public static final int TIME_START_LOGO_SCALE_PLUS_ANIMATION = TIME_START_LOGO_DELIVERY_ANIMATION;
    /**
     * Equals 500 + 267 = 767. The shrink then lasts until 767 + 333 = 1100, the same moment the
     * logo's slide ends.
     */
    public static final int TIME_START_LOGO_SCALE_MINES_ANIMATION = TIME_START_LOGO_SCALE_PLUS_ANIMATION + LONG_LOGO_SCALE_PLUS_ANIMATION;

    public static final int LONG_LOGO_TRANSLATION_ANIMATION = 500;
    /**
     * The slide runs from 600 to 1100, so it overlaps both the grow and shrink phases of the logo
     * scale.
     */
    public static final int TIME_START_LOGO_TRANSLATION_ANIMATION = 600;

    public static final int LONG_BACKGROUND_TRANSLATION_ANIMATION = 1000;
    public static final int TIME_START_BACKGROUND_TRANSLATION_ANIMATION = 1100;

    public static final int LONG_TABLE_ANIMATION = 500;
    public static final int TIME_START_TABLE_ANIMATION = 800;

    public static final int TIME_START_SKY_BODY_ANIMATION = LONG_START_PAUSE;

    public static final int LONG_FOOD_ANIMATION = 3200;
    /**
     * The window runs from -1500 to 1700. Elapsed is never below 0, so the curve is entered part
     * way through: at elapsed 0 the progress is 1500/3200 ≈ 0.47. The window ends exactly where
     * the second bounce begins.
     */
    public static final int TIME_START_FOOD_ANIMATION = -1500;

    /**
     * The window runs from -2500 to 4200 - 2500 = 1700. It also ends at the second-bounce start,
     * but over a longer span, so the orange's curve advances more slowly per millisecond than the
     * dishes'.
     */
    public static final int TIME_START_ORANGE_ANIMATION = -2500;
    public static final int LONG_ORANGE_ANIMATION = 4200;

    public static final int LONG_FOOD_ANIMATION_SECOND_BOUNCE = 167;
    /**
     * The dish bounce covers 1700 to 1867. The orange bounce uses the same start with
     * LONG_ORANGE_ANIMATION_SECOND_BOUNCE, covering 1700 to 2200.
     */
    public static final int TIME_START_FOOD_ANIMATION_SECOND_BOUNCE = 1700;

    public static final int LONG_ORANGE_ANIMATION_SECOND_BOUNCE = 500;
    public static final int TIME_START_ORANGE_ANIMATION_SECOND_BOUNCE = 1700;

    public static final int LONG_SNOW_ANIMATION = 3300;
    /**
     * The snow window ends at 1200 + 3300 = 4500, the full run length, so snow keeps moving until
     * the timer ends.
     */
    public static final int TIME_START_SNOW_ANIMATION = 1200;

    public static final int LONG_CLOUD_ANIMATION = 3500;
    public static final int TIME_START_CLOUD_ANIMATION = 1000;

    public static final int LONG_SANTA_ANIMATION = 3000;
    public static final int TIME_START_SANTA_ANIMATION = 1500;

    public static final int LONG_STAR_ANIMATION = 700;
    public static final int TIME_START_STAR_ANIMATION = 2000;

    public static final int LONG_TREES_ANIMATION = 1100;
    public static final int TIME_START_TREES_ANIMATION = 500;

    public static final int LONG_TEXT_ANIMATION = 600;
    public static final int TIME_START_TEXT_ANIMATION = 2033;
    public static final int LONG_SKY_BODY_ANIMATION = 1333;
    /**
     * Total timer length. Elapsed time in onTick stays within 0 to 4500, and every window is
     * judged against that range.
     */
    public static final int LONG_ALL_ANIMATION = 4500;

    //Положение времени суток
    public static final int MORNING = 0;
    public static final int DAY = 1;
    public static final int EVENING = 2;
    public static final int NIGHT = 3;

    /**
     * Filled in init before the timer is created and read on every tick. Horizontal moves mostly
     * scale by x and vertical ones by y, though Santa and the trees move horizontally by y.
     */
    private Point size = null;//Размер окна

    /**
     * Set once in init. The drawable switch in init and the switches inside onTick all read it, so
     * both pick the same view set.
     */
    private int currentTimesOfDay;//Положение времени суток

    /**
     * Non-null from init until onStop cancels and clears it. onResume treats null as a sign to
     * skip the animation and navigate at once.
     */
    private CountDownTimer timer;

    /**
     * Starts this screen through the intent builder AndroidAnnotations generates for the
     * HelloScreenActivity_ subclass.
     */
    public static void show(Activity activity) {
        HelloScreenActivity_.intent(activity).start();
    }

    @ViewById
    protected SnowView snowView;

    @ViewById
    protected AppCompatImageView imageSanta;

    @ViewById
    protected AppCompatImageView imageViewHelloDoubleClouds;

    @ViewById
    protected AppCompatImageView imageViewHelloOneCloud;

    @ViewById
    protected AppCompatImageView imageLeftTree;

    @ViewById
    protected AppCompatImageView imageRightTrees;

    @ViewById
    protected AppCompatImageView imageOrange;

    @ViewById
    protected AppCompatImageView imageViewHelloLogo;

    @ViewById
    protected AppCompatImageView imageViewTimeBackground;

    @ViewById
    protected AppCompatImageView imageViewHelloTable;

    @ViewById
    protected AppCompatImageView imageViewDeliveryLogo;

    @ViewById
    protected AppCompatTextView textViewHello;

    @ViewById
    protected AppCompatImageView imageViewHelloStar;

    @ViewById
    protected AppCompatImageView imageViewHelloMorningSun;

    @ViewById
    protected AppCompatImageView imageViewHelloDaySun;

    @ViewById
    protected AppCompatImageView imageViewHelloMoon;

    @ViewById
    protected AppCompatImageView imageViewHelloMoonLight;

    /**
     * There are three sets of four dish views: morning, day, and night. onTick moves and shows
     * only the set matching currentTimesOfDay; evening uses the night set.
     */
    @ViewById
    protected AppCompatImageView imageViewHelloDish1Morning;

    @ViewById
    protected AppCompatImageView imageViewHelloDish2Morning;

    @ViewById
    protected AppCompatImageView imageViewHelloDish3Morning;

    @ViewById
    protected AppCompatImageView imageViewHelloDish4Morning;



    @ViewById
    protected AppCompatImageView imageViewHelloDish1Day;

    @ViewById
    protected AppCompatImageView imageViewHelloDish2Day;

    @ViewById
    protected AppCompatImageView imageViewHelloDish3Day;

    @ViewById
    protected AppCompatImageView imageViewHelloDish4Day;
    @ViewById
    protected AppCompatImageView imageViewHelloDish1Night;
    @ViewById
    protected AppCompatImageView imageViewHelloDish2Night;
    @ViewById
    protected AppCompatImageView imageViewHelloDish3Night;
    @ViewById
    protected AppCompatImageView imageViewHelloDish4Night;

    /**
     * When the timer has been cleared by onStop, returning here does not replay the animation. It
     * makes the same navigation calls as onFinish, so the user moves on as soon as the screen
     * becomes visible again.
     */
    @Override

    protected void onResume() {
        super.onResume();
        if (timer == null) {
            if (networkService.getUserInfo().isReadAgreement()) {
                NewStartScreenActivity.show(this, false);
                BannerActivity.show(this,false);
            } else {
                AgreementActivity.show(this, false);
            }
            onHomeClick();
        }
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }


    /**
     * Cancelling stops further onTick and onFinish calls while the screen is hidden. Nulling the
     * timer is what lets onResume detect the interrupted run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Order matters: size and currentTimesOfDay must be set before the timer starts, because
     * onTick reads both from its first tick.
     */
    @AfterViews
    protected void init() {
        size = new Point();//Размер окна
        getWindowManager().getDefaultDisplay().getSize(size);

        // The formatted hour is parsed as an int. The branches split it into 0–4 night, 5–10
        // morning, 11–17 day, and everything else evening, so 18 and 23 both give EVENING.
        int hours = Integer.parseInt(Utils.hoursFormat.format(Calendar.getInstance().getTime()));
        //Если время суток ночь (от 00 до 05 часов)
        if (hours >= 0 && hours < 5) {
            currentTimesOfDay = NIGHT;
        }
        //Если время суток утро (от 05 до 11 часов)
        else if (hours >= 5 && hours < 11) {
            currentTimesOfDay = MORNING;
        }
        //Если время суток день (от 11 до 18 часов)
        else if (hours >= 11 && hours < 18) {
            currentTimesOfDay = DAY;
        }
        //Если время суток вечер (от 18 до 00 часов)
        else {
            currentTimesOfDay = EVENING;
        }

        Calendar calendar = Calendar.getInstance();
        // Compares the formatted month against the strings "12", "01" and "02". A match turns on
        // the winter drawables and the snow, Santa, tree and orange animations.
        boolean isWinter = Utils.monthFormat.format(calendar.getTime()).equals("12")
                || Utils.monthFormat.format(calendar.getTime()).equals("01")
                || Utils.monthFormat.format(calendar.getTime()).equals("02");

        // In winter each sky body gets its own drawable. Otherwise both suns share one image.
        imageViewHelloMorningSun.setImageResource(isWinter?R.drawable.winter_android_morning_sun:R.drawable.hello_sun);
        imageViewHelloDaySun.setImageResource(isWinter?R.drawable.winter_android_day_sun:R.drawable.hello_sun);
        imageViewHelloMoon.setImageResource(isWinter?R.drawable.winter_android_night_moon:R.drawable.hello_moon);

        String text;
        // MORNING shares its branch with default, so any unexpected value is drawn as morning.
        switch (currentTimesOfDay) {
            case MORNING:
            default:
                // Every branch applies the same holiday override. After the 15th of December the
                // greeting is on_coming; before the 14th of January it is happy_new_year. So 13
                // January greets with the new year, while 14 January falls back to the time-of-day
                // text.
                if(Utils.monthFormat.format(calendar.getTime()).equals("12") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) > 15) {
                    text = getResources().getString(R.string.on_coming);
                } else if (Utils.monthFormat.format(calendar.getTime()).equals("01") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) < 14) {
                    text = getResources().getString(R.string.happy_new_year);
                } else {
                    text = getResources().getString(R.string.hello_start_morning);
                }
                // The winter morning reuses the day table. Both tree branches here pick the same
                // morning drawables, so tree images do not depend on the season in the morning.
                imageViewHelloTable.setImageResource(isWinter?R.drawable.winter_android_day_table:R.drawable.hello_table_morning);
                imageViewTimeBackground.setImageResource(R.drawable.hello_background_morning);
                imageLeftTree.setImageResource(isWinter?R.drawable.winter_left_tree_morning:R.drawable.winter_left_tree_morning);
                imageRightTrees.setImageResource(isWinter?R.drawable.winter_right_trees_morning:R.drawable.winter_right_trees_morning);

                // Cloud opacity follows the time of day: 0.44 in the morning, 1 by day, and 0.26
                // in the evening and at night.
                imageViewHelloOneCloud.setAlpha(0.44f);
                imageViewHelloDoubleClouds.setAlpha(0.44f);
                break;
            case DAY:
                if(Utils.monthFormat.format(calendar.getTime()).equals("12") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) > 15) {
                    text = getResources().getString(R.string.on_coming);
                } else if (Utils.monthFormat.format(calendar.getTime()).equals("01") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) < 14) {
                    text = getResources().getString(R.string.happy_new_year);
                } else {
                    text = getResources().getString(R.string.hello_start_day);
                }
                imageViewHelloTable.setImageResource(isWinter?R.drawable.winter_android_day_table:R.drawable.hello_table_day);
                imageViewTimeBackground.setImageResource(R.drawable.hello_background_day);
                imageLeftTree.setImageResource(R.drawable.winter_left_tree_day);
                imageRightTrees.setImageResource(R.drawable.winter_right_trees_day);

                imageViewHelloOneCloud.setAlpha(1f);
                imageViewHelloDoubleClouds.setAlpha(1f);
                break;
            case EVENING:
                if(Utils.monthFormat.format(calendar.getTime()).equals("12") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) > 15) {
                    text = getResources().getString(R.string.on_coming);
                } else if (Utils.monthFormat.format(calendar.getTime()).equals("01") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) < 14) {
                    text = getResources().getString(R.string.happy_new_year);
                } else {
                    text = getResources().getString(R.string.hello_start_evening);
                }
                imageViewHelloTable.setImageResource(isWinter?R.drawable.winter_android_night_table:R.drawable.hello_table_night);
                imageViewTimeBackground.setImageResource(R.drawable.hello_background_night);
                imageLeftTree.setImageResource(R.drawable.winter_left_tree_night);
                imageRightTrees.setImageResource(R.drawable.winter_right_trees_night);

                imageViewHelloOneCloud.setAlpha(0.26f);
                imageViewHelloDoubleClouds.setAlpha(0.26f);
                break;
            case NIGHT:
                if(Utils.monthFormat.format(calendar.getTime()).equals("12") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) > 15) {
                    text = getResources().getString(R.string.on_coming);
                } else if (Utils.monthFormat.format(calendar.getTime()).equals("01") && Integer.parseInt(Utils.dayFormat.format(calendar.getTime())) < 14) {
                    text = getResources().getString(R.string.happy_new_year);
                } else {
                    text = getResources().getString(R.string.hello_start_night);
                }
                imageViewHelloTable.setImageResource(isWinter?R.drawable.winter_android_night_table:R.drawable.hello_table_night);
                imageViewTimeBackground.setImageResource(R.drawable.hello_background_night);
                imageLeftTree.setImageResource(R.drawable.winter_left_tree_night);
                imageRightTrees.setImageResource(R.drawable.winter_right_trees_night);

                imageViewHelloOneCloud.setAlpha(0.26f);
                imageViewHelloDoubleClouds.setAlpha(0.26f);
                break;
        }
        // An empty or missing user name gives "greeting!". Otherwise the name goes on a new line
        // after a comma, as "greeting,\nname!".
        text = TextUtils.isEmpty(networkService.getUserInfo().getUserName()) ? text + "!" : text + String.format(",\n%s!", networkService.getUserInfo().getUserName());
        textViewHello.setText(text);

        // A local copy of the winter flag that the anonymous timer class captures and reads on
        // every tick.
        boolean winterAnimation = isWinter;
        // Every animation lives inside this timer; no property animators are used. Each view's
        // state on a tick comes only from elapsed time and the flags fixed above.
        timer = new CountDownTimer(LONG_ALL_ANIMATION, STEP_UPDATE_ANIMATION) {

            @Override
            public void onTick(long millisUntilFinished) {

                float value;
                // Time since the timer started. Near the first tick it is close to 0, and at the
                // last tick it is close to 4500.
                long elapsed = LONG_ALL_ANIMATION - millisUntilFinished;

                //showing
                //plus
                if (elapsed >= TIME_START_LOGO_SCALE_PLUS_ANIMATION && TIME_START_LOGO_SCALE_MINES_ANIMATION > elapsed) {
                    // Grow phase from 767 - 267 = 500 to 767. Linear progress takes the logo scale
                    // from 1.0 to 1.1.
                    value = coef(elapsed, TIME_START_LOGO_SCALE_PLUS_ANIMATION, LONG_LOGO_SCALE_PLUS_ANIMATION);
                    ViewHelper.setScaleX(imageViewHelloLogo, 1f + 0.1f * value);
                    ViewHelper.setScaleY(imageViewHelloLogo, 1f + 0.1f * value);
                }
                //minus
                else if (elapsed >= TIME_START_LOGO_SCALE_MINES_ANIMATION && TIME_START_LOGO_SCALE_MINES_ANIMATION + LONG_LOGO_SCALE_MINES_ANIMATION > elapsed) {
                    // Shrink phase from 767 to 1100. The scale goes from 1.1 down to 0.8, since
                    // 1.1 - 0.3 × 1 = 0.8.
                    value = coef(elapsed, TIME_START_LOGO_SCALE_MINES_ANIMATION, LONG_LOGO_SCALE_MINES_ANIMATION);
                    ViewHelper.setScaleX(imageViewHelloLogo, 1.1f - 0.3f * value);
                    ViewHelper.setScaleY(imageViewHelloLogo, 1.1f - 0.3f * value);
                }

                //showing
                if (elapsed >= TIME_START_LOGO_TRANSLATION_ANIMATION && TIME_START_LOGO_TRANSLATION_ANIMATION + LONG_LOGO_TRANSLATION_ANIMATION >= elapsed) {
                    value = coef(elapsed, TIME_START_LOGO_TRANSLATION_ANIMATION, LONG_LOGO_TRANSLATION_ANIMATION);
                    // Cubing the progress makes the slide start slowly and speed up. At progress
                    // 0.5 the logo is only 0.125 of the width to the left; at progress 1 it sits a
                    // full width left of its layout position.
                    ViewHelper.setTranslationX(imageViewHelloLogo, -size.x*((float)Math.pow(value,3)));
                }
                //hiding
                else if (TIME_START_LOGO_TRANSLATION_ANIMATION + LONG_LOGO_TRANSLATION_ANIMATION < elapsed) {
                    // After 1100 the logo is pinned at one full width to the left, because coef(L,
                    // 0, L) is always 1. This holds it off screen once ticks land past the window.
                    ViewHelper.setTranslationX(imageViewHelloLogo, -size.x*coef(LONG_LOGO_TRANSLATION_ANIMATION,0,LONG_LOGO_TRANSLATION_ANIMATION));
                }

                //showing
                //delivery logo
                if (elapsed >= TIME_START_LOGO_DELIVERY_ANIMATION && LONG_LOGO_DELIVERY_ANIMATION + TIME_START_LOGO_DELIVERY_ANIMATION >= elapsed) {
                    // Alpha goes from 1 down to 0 over 500 to 1400. The view is made visible here
                    // so the fade can be seen.
                    value = 1f - coef(elapsed, TIME_START_LOGO_DELIVERY_ANIMATION, LONG_LOGO_DELIVERY_ANIMATION);
                    ViewHelper.setAlpha(imageViewDeliveryLogo, value);
                    imageViewDeliveryLogo.setVisibility(View.VISIBLE);
                }
                //hiding
                else if (LONG_START_PAUSE + LONG_LOGO_DELIVERY_ANIMATION < elapsed) {
                    // LONG_START_PAUSE equals the delivery start time, so this branch covers
                    // everything after 1400 and keeps alpha at 1 - 1 = 0.
                    ViewHelper.setAlpha(imageViewDeliveryLogo, 1f - coef(LONG_LOGO_DELIVERY_ANIMATION, 0, LONG_LOGO_DELIVERY_ANIMATION));
                }

                // Snow is shown only in winter. Otherwise it is set to GONE on every tick.
                if (winterAnimation) {

                    //showing
                    if (elapsed >= TIME_START_SNOW_ANIMATION && LONG_SNOW_ANIMATION + TIME_START_SNOW_ANIMATION >= elapsed) {
                        value = coef(elapsed, TIME_START_SNOW_ANIMATION, LONG_SNOW_ANIMATION);
                        // Translation goes from minus one width to 0, so the snow drops into
                        // place. It is scaled by the width, not the height.
                        ViewHelper.setTranslationY(snowView, size.x*((float) (value-1f)));
                        snowView.setVisibility(View.VISIBLE);
                    }
                    //final position
                    else if (TIME_START_SNOW_ANIMATION + LONG_SNOW_ANIMATION < elapsed) {
                        ViewHelper.setTranslationY(snowView, 0);
                    }
                } else {
                    snowView.setVisibility(View.GONE);
                }

                //showing
                //sky body
                if (elapsed >= TIME_START_SKY_BODY_ANIMATION && TIME_START_SKY_BODY_ANIMATION + LONG_SKY_BODY_ANIMATION >= elapsed) {
                    // The square root of progress, subtracted from 1, makes the sky body move fast
                    // at first and then settle. At progress 0.25 the value is 0.5, so the body is
                    // one width to the right; at progress 1 it is in place.
                    value = (float)Math.sqrt(coef(elapsed, TIME_START_SKY_BODY_ANIMATION, LONG_SKY_BODY_ANIMATION));
                    value = 1f - value;
                    switch (currentTimesOfDay) {
                        case DAY:
                            ViewHelper.setTranslationX(imageViewHelloDaySun, 2 * size.x * value);
                            imageViewHelloDaySun.setVisibility(View.VISIBLE);
                            break;
                        case EVENING:
                        case NIGHT:
                            ViewHelper.setTranslationX(imageViewHelloMoon, 2 * size.x * value);
                            // The moon glow only fades in, linearly from 0 to 1, over the same 500
                            // to 1833 window. Its visibility is never changed here.
                            ViewHelper.setAlpha(imageViewHelloMoonLight, coef(elapsed, TIME_START_SKY_BODY_ANIMATION, LONG_SKY_BODY_ANIMATION));
                            imageViewHelloMoon.setVisibility(View.VISIBLE);
                            break;
                        case MORNING:
                        default:
                            ViewHelper.setTranslationX(imageViewHelloMorningSun, 2 * size.x * value);
                            imageViewHelloMorningSun.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                //final position
                else if (TIME_START_SKY_BODY_ANIMATION + LONG_SKY_BODY_ANIMATION < elapsed) {
                    // After 1833 the active sky body is pinned at its layout position.
                    switch (currentTimesOfDay) {
                        case DAY:
                            ViewHelper.setTranslationX(imageViewHelloDaySun, 0);
                            break;
                        case EVENING:
                        case NIGHT:
                            ViewHelper.setTranslationX(imageViewHelloMoon, 0);
                            break;
                        case MORNING:
                        default:
                            ViewHelper.setTranslationX(imageViewHelloMorningSun, 0);
                            break;
                    }
                }

                //showing
                if (elapsed >= TIME_START_BACKGROUND_TRANSLATION_ANIMATION && TIME_START_BACKGROUND_TRANSLATION_ANIMATION + LONG_BACKGROUND_TRANSLATION_ANIMATION >= elapsed) {
                    // The time-of-day background fades from 0 to 1 over 1100 to 2100 and then
                    // stays at full opacity.
                    value = coef(elapsed, TIME_START_BACKGROUND_TRANSLATION_ANIMATION, LONG_BACKGROUND_TRANSLATION_ANIMATION);
                    ViewHelper.setAlpha(imageViewTimeBackground, value);
                    imageViewTimeBackground.setVisibility(View.VISIBLE);
                }
                //final state
                else if (TIME_START_BACKGROUND_TRANSLATION_ANIMATION + LONG_BACKGROUND_TRANSLATION_ANIMATION < elapsed) {
                    ViewHelper.setAlpha(imageViewTimeBackground, coef(LONG_BACKGROUND_TRANSLATION_ANIMATION,0,LONG_BACKGROUND_TRANSLATION_ANIMATION));
                }

                //showing
                if (elapsed >= TIME_START_CLOUD_ANIMATION && TIME_START_CLOUD_ANIMATION + LONG_CLOUD_ANIMATION >= elapsed) {
                    value = coef(elapsed, TIME_START_CLOUD_ANIMATION, LONG_CLOUD_ANIMATION);
                    // The progress is remapped as (51/(1+50p) - 1)/50, which falls from 1 at p = 0
                    // to 0 at p = 1 and drops sharply early. At p = 0.1 the value is (8.5 - 1)/50
                    // = 0.15.
                    value = (float)(51/(1+(value)*50)-1)/50;
                    imageViewHelloOneCloud.setVisibility(View.VISIBLE);
                    imageViewHelloDoubleClouds.setVisibility(View.VISIBLE);
                    float coefOne = 0.53f;
                    float coefSecond = 1.41f;
                    // At value 1 both clouds start one width to the right. At value 0 the single
                    // cloud ends at 0.47 of the width and the double cloud at -0.41 of the width,
                    // since 1 - 0.53 = 0.47 and 1 - 1.41 = -0.41.
                    ViewHelper.setTranslationX(imageViewHelloOneCloud, size.x - coefOne * size.x * (1 - value));
                    ViewHelper.setTranslationX(imageViewHelloDoubleClouds, size.x - coefSecond * size.x * (1 - value));
                }

                //showing
                if (elapsed >= TIME_START_TABLE_ANIMATION && TIME_START_TABLE_ANIMATION + LONG_TABLE_ANIMATION >= elapsed) {
                    // The table rises from one screen height below its place to 0 over 800 to
                    // 1300. After that it is pinned at 0.
                    value = coef(elapsed, TIME_START_TABLE_ANIMATION, LONG_TABLE_ANIMATION);
                    ViewHelper.setTranslationY(imageViewHelloTable, size.y*(1f - value));
                    imageViewHelloTable.setVisibility(View.VISIBLE);
                }
                //final position
                else if (TIME_START_TABLE_ANIMATION + LONG_TABLE_ANIMATION < elapsed) {
                    ViewHelper.setTranslationY(imageViewHelloTable, size.y*(1f - coef(LONG_TABLE_ANIMATION, 0, LONG_TABLE_ANIMATION)));
                }

                // Santa appears only on winter evenings and nights. In every other case he is set
                // to GONE on every tick.
                if (winterAnimation && (currentTimesOfDay == EVENING || currentTimesOfDay == NIGHT)) {
                    //showing
                    if (elapsed >= TIME_START_SANTA_ANIMATION && TIME_START_SANTA_ANIMATION + LONG_SANTA_ANIMATION >= elapsed) {
                        value = coef(elapsed, TIME_START_SANTA_ANIMATION, LONG_SANTA_ANIMATION);
                        // The fifth root of progress makes Santa cover most of the path early. He
                        // starts at -height in X and +0.3 × height in Y and ends at 0, 0. At
                        // progress 0.5 the root is about 0.87, leaving him about 0.13 of the
                        // height to the left.
                        ViewHelper.setTranslationY(imageSanta, (float) (0.3f * size.y * (1 - Math.pow(value, 0.2))));
                        ViewHelper.setTranslationX(imageSanta, (float) (size.y * (Math.pow(value, 0.2) - 1)));
                        imageSanta.setVisibility(View.VISIBLE);
                    }
                    //final position
                    else if (TIME_START_SANTA_ANIMATION + LONG_SANTA_ANIMATION < elapsed) {
                        // Pins Santa at 0, 0 after his window: 1 - coef(L, 0, L) is 0 on both
                        // axes.
                        ViewHelper.setTranslationY(imageSanta, (float) (size.y * (1 - coef(LONG_SANTA_ANIMATION, 0, LONG_SANTA_ANIMATION))));
                        ViewHelper.setTranslationX(imageSanta, (float) (size.y * (1 - coef(LONG_SANTA_ANIMATION, 0, LONG_SANTA_ANIMATION))));
                    }
                } else {
                    imageSanta.setVisibility(View.GONE);
                }

                // The trees slide only in winter. In other seasons both views are GONE even though
                // init assigned their drawables.
                if (winterAnimation) {
                    //showing
                    if (elapsed >= TIME_START_TREES_ANIMATION && TIME_START_TREES_ANIMATION + LONG_TREES_ANIMATION >= elapsed) {
                        value = coef(elapsed, TIME_START_TREES_ANIMATION, LONG_TREES_ANIMATION);
                        float coefOne = 1.04f;
                        float coefSecond = 0.96f;
                        // Both trees start one height to the right. The left tree ends at -0.04 ×
                        // height and the right at +0.04 × height, through factors 1.04 and 0.96.
                        ViewHelper.setTranslationX(imageLeftTree, (float) (size.y * (1 - coefOne * value)));
                        ViewHelper.setTranslationX(imageRightTrees, (float) (size.y * (1 - coefSecond * value)));
                        imageLeftTree.setVisibility(View.VISIBLE);
                        imageRightTrees.setVisibility(View.VISIBLE);
                    }
                    //final position
                    else if (TIME_START_TREES_ANIMATION + LONG_TREES_ANIMATION < elapsed) {
                        ViewHelper.setTranslationX(imageLeftTree, (float) (size.y * (1 - 1.04f * coef(LONG_TREES_ANIMATION, 0, LONG_TREES_ANIMATION))));
                        ViewHelper.setTranslationX(imageRightTrees, (float) (size.y * (1 - 0.96f * coef(LONG_TREES_ANIMATION, 0, LONG_TREES_ANIMATION))));
                    }
                } else {
                    imageLeftTree.setVisibility(View.GONE);
                    imageRightTrees.setVisibility(View.GONE);
                }

                //showing
                if (elapsed >= TIME_START_FOOD_ANIMATION && TIME_START_FOOD_ANIMATION + LONG_FOOD_ANIMATION >= elapsed) {
                    // The value falls from about 0.53 at elapsed 0 to 0 at 1700. The dish
                    // polynomial (6v)^5 - a·v² - b·v is enormous early; at v ≈ 0.53, (6v)^5 is
                    // about 330 widths, so the dishes start far off to the right.
                    value = 1f-coef(elapsed, TIME_START_FOOD_ANIMATION, LONG_FOOD_ANIMATION);

                    switch (currentTimesOfDay) {
                        case DAY:
                            // Worked trace for dish 1. At v = 0.15 (elapsed 1220) it sits 0.42 of
                            // the width right. At v = 0.05 (elapsed 1540) it overshoots 5% left.
                            // At v = 0 (elapsed 1700) it rests at 0. The other dishes differ only
                            // in the linear and square terms, so they overshoot by different
                            // amounts.
                            ViewHelper.setTranslationX(imageViewHelloDish1Day, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish2Day, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-3*value));
                            ViewHelper.setTranslationX(imageViewHelloDish3Day, size.x * (float)(Math.pow(6*value, 5) - 2*Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish4Day, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-4*value));
                            imageViewHelloDish1Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Day.setVisibility(View.VISIBLE);
                            // For the winter day the orange is also placed by the separate orange
                            // block later in onTick. That block runs after this one within the
                            // same tick, over a wider window.
                            if (winterAnimation) {
                                ViewHelper.setPivotX(imageOrange, (float) (imageOrange.getWidth() * 0.8));
                                ViewHelper.setPivotY(imageOrange, (float) (imageOrange.getHeight() * 0.5));
                                ViewHelper.setRotation(imageOrange, (float)((Math.pow(6*value, 5) - Math.pow(value, 2)-2*value)*720));
                                ViewHelper.setTranslationX(imageOrange, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-2*value));
                                imageOrange.setVisibility(View.VISIBLE);
                            } else {
                                imageOrange.setVisibility(View.GONE);
                            }
                            break;
                        case EVENING:
                        case NIGHT:
                            ViewHelper.setTranslationX(imageViewHelloDish1Night, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish2Night, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-3*value));
                            ViewHelper.setTranslationX(imageViewHelloDish3Night, size.x * (float)(Math.pow(6*value, 5) - 2*Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish4Night, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-4*value));
                            imageViewHelloDish1Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Night.setVisibility(View.VISIBLE);
                            break;
                        case MORNING:
                        default:
                            ViewHelper.setTranslationX(imageViewHelloDish1Morning, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish2Morning, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-3*value));
                            ViewHelper.setTranslationX(imageViewHelloDish3Morning, size.x * (float)(Math.pow(6*value, 5) - 2*Math.pow(value, 2)-value));
                            ViewHelper.setTranslationX(imageViewHelloDish4Morning, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-4*value));
                            imageViewHelloDish1Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Morning.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                //second bounce
                else if (TIME_START_FOOD_ANIMATION_SECOND_BOUNCE < elapsed && TIME_START_FOOD_ANIMATION_SECOND_BOUNCE + LONG_FOOD_ANIMATION_SECOND_BOUNCE>= elapsed) {
                    // Each dish makes a short hop right and back over 1700 to 1867. The value
                    // falls from 1 to 0, and 0.25 - (0.5 - v)² is 0 at both ends with a peak of
                    // 0.25 at v = 0.5. That puts dish 1 width/40 to the right at the midpoint.
                    value = 1f-coef(elapsed, TIME_START_FOOD_ANIMATION_SECOND_BOUNCE, LONG_FOOD_ANIMATION_SECOND_BOUNCE);

                    switch (currentTimesOfDay) {
                        case DAY:
                            // The divisors 10, 8, 12 and 14 give each dish its own hop height.
                            // size.x is an int, so the width division truncates before the
                            // multiplication.
                            ViewHelper.setTranslationX(imageViewHelloDish1Day,(float) (size.x / 10 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish2Day,(float) (size.x / 8 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish3Day,(float) (size.x / 12 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish4Day,(float) (size.x / 14 * (0.25f - Math.pow((0.5f - value), 2))));
                            imageViewHelloDish1Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Day.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Day.setVisibility(View.VISIBLE);
                            if (winterAnimation) {
                                ViewHelper.setTranslationX(imageOrange, (float) (size.x / 11 * (0.25f - Math.pow((0.5f - value), 2))));
                                imageOrange.setVisibility(View.VISIBLE);
                            } else {
                                imageOrange.setVisibility(View.GONE);
                            }
                            break;
                        case EVENING:
                        case NIGHT:
                            ViewHelper.setTranslationX(imageViewHelloDish1Night,(float) (size.x / 10 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish2Night,(float) (size.x / 8 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish3Night,(float) (size.x / 12 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish4Night,(float) (size.x / 14 * (0.25f - Math.pow((0.5f - value), 2))));
                            imageViewHelloDish1Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Night.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Night.setVisibility(View.VISIBLE);
                            break;
                        case MORNING:
                        default:
                            ViewHelper.setTranslationX(imageViewHelloDish1Morning,(float) (size.x / 10 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish2Morning,(float) (size.x / 8 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish3Morning,(float) (size.x / 12 * (0.25f - Math.pow((0.5f - value), 2))));
                            ViewHelper.setTranslationX(imageViewHelloDish4Morning,(float) (size.x / 14 * (0.25f - Math.pow((0.5f - value), 2))));
                            imageViewHelloDish1Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish2Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish3Morning.setVisibility(View.VISIBLE);
                            imageViewHelloDish4Morning.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                // The orange animates only on winter days and is set to GONE otherwise. Because
                // this block comes after the food block, its visibility and transforms are the
                // final ones for each tick.
                if (winterAnimation && currentTimesOfDay == DAY) {
                    //showing
                    if (elapsed >= TIME_START_ORANGE_ANIMATION && TIME_START_FOOD_ANIMATION_SECOND_BOUNCE >= elapsed) {
                        // The orange uses the same rolling polynomial as the dishes, but with
                        // progress (elapsed + 2500)/4200. At elapsed 0 the value is about 0.40,
                        // and it reaches 0 at 1700.
                        value = 1f-coef(elapsed, TIME_START_ORANGE_ANIMATION, LONG_ORANGE_ANIMATION);
                        ViewHelper.setPivotX(imageOrange, (float) (imageOrange.getWidth() * 0.8));
                        ViewHelper.setPivotY(imageOrange, (float) (imageOrange.getHeight() * 0.5));
                        // Rotation is the position polynomial times 720 degrees, pivoted at 80% of
                        // the width and half the height, so the spin follows the slide. At v =
                        // 0.05 (elapsed 1490) the polynomial is about -0.10, giving -72 degrees
                        // and 10% of the width to the left.
                        ViewHelper.setRotation(imageOrange, (float)((Math.pow(6*value, 5) - Math.pow(value, 2)-2*value)*720));
                        ViewHelper.setTranslationX(imageOrange, size.x * (float)(Math.pow(6*value, 5) - Math.pow(value, 2)-2*value));
                        imageOrange.setVisibility(View.VISIBLE);
                    }
                    else if (elapsed >= TIME_START_FOOD_ANIMATION_SECOND_BOUNCE && TIME_START_FOOD_ANIMATION_SECOND_BOUNCE + LONG_ORANGE_ANIMATION_SECOND_BOUNCE >= elapsed) {
                        // The first branch already includes elapsed = 1700, so this bounce takes
                        // effect just after it and runs to 2200. It is a slower and lower hop than
                        // the dishes', with divisor 11.
                        value = 1f-coef(elapsed, TIME_START_FOOD_ANIMATION_SECOND_BOUNCE, LONG_ORANGE_ANIMATION_SECOND_BOUNCE);
                        ViewHelper.setTranslationX(imageOrange, (float) (size.x / 11 * (0.25f - Math.pow((0.5f - value), 2))));
                        imageOrange.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageOrange.setVisibility(View.GONE);
                }

                //showing
                if (currentTimesOfDay == NIGHT || currentTimesOfDay == EVENING) {
                    // Stars fade in only in the evening and at night, from 0 to 1 over 2000 to
                    // 2700. There is no branch for after the window.
                    if (elapsed >= TIME_START_STAR_ANIMATION && TIME_START_STAR_ANIMATION + LONG_STAR_ANIMATION >= elapsed) {
                        value = coef(elapsed, TIME_START_STAR_ANIMATION, LONG_STAR_ANIMATION);
                        ViewHelper.setAlpha(imageViewHelloStar, value);
                    }
                }

                //showing
                if (elapsed >= TIME_START_TEXT_ANIMATION && TIME_START_TEXT_ANIMATION + LONG_TEXT_ANIMATION >= elapsed) {
                    // The greeting fades in over 2033 to 2633. Its alpha is set only while elapsed
                    // is inside that window.
                    value = coef(elapsed, TIME_START_TEXT_ANIMATION, LONG_TEXT_ANIMATION);
                    ViewHelper.setAlpha(textViewHello, value);
                }
            }

            // Makes the same navigation choice as onResume: users who have read the agreement get
            // the start screen and then the banner screen; others get the agreement screen. Both
            // paths then call onHomeClick.
            @Override
            public void onFinish() {
                if (networkService.getUserInfo().isReadAgreement()) {
                    NewStartScreenActivity.show(HelloScreenActivity.this, false);
                    BannerActivity.show(HelloScreenActivity.this,false);
                } else {
                    AgreementActivity.show(HelloScreenActivity.this, false);
                }
                onHomeClick();
            }
        };
        timer.start();
    }


    /**
     * Linear progress of elapsed through a window. It gives 0 at the start and 1 at the end, and
     * values below 0 or above 1 outside the window. For example, coef(633, 500, 267) ≈ 0.5.
     * Callers pass (L, 0, L) to get exactly 1 for end states.
     */
    private float coef(float elapsed, float startTime, float longTime) {
        return (elapsed - startTime) / longTime;
    }
}
