/*
 * Static helpers for the app's screens: toasts and snackbars with a fallback network-error text,
 * JSON and Base64 conversion, phone-field setup and cleanup, dp conversion, Russian date labels,
 * badge drawable lookup, great-circle distance and connectivity checks. The date helpers compare a
 * date with the current clock through shared SimpleDateFormat fields, then map month numbers and
 * English weekday names to Russian words. setPhoneEditText attaches PhoneTextWatcher and pins the
 * cursor to the end. formatPhone turns the resulting ' 916 123-45-67' text into digits with a
 * leading 7.
 */
package ru.cynetro.android.zakazaka.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;

import timber.log.Timber;

public class Utils {
    // region int constant
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1122;
    /**
     * Durations in milliseconds: 60000 per minute, 3600000 per hour, 1000 per second.
     */
    public static final int MINUTE = 60000;
    public static final int HOUR = 3600000;
    public static final int SECOND = 1000;
    public static final int ZOOM_MAP = 17;
    /**
     * Earth's mean radius in metres. distance multiplies an angle in radians by it, so its result
     * is in metres.
     */
    public static final double RADIUS_EARTH = 6371008.8;
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Genitive month names with a leading space, so they follow a two-digit day directly and give
     * 'dd марта'.
     */
    private static final String JANUARY = " января";
    private static final String FEBRUARY = " февраля";
    private static final String MARCH = " марта";
    private static final String APRIL = " апреля";
    private static final String MAY = " мая";
    private static final String JUNE = " июня";
    private static final String JULY = " июля";
    private static final String AUGUST = " августа";
    private static final String SEPTEMBER = " сентября";
    private static final String OCTOBER = " октября";
    private static final String NOVEMBER = " ноября";
    private static final String DECEMBER = " декабря";
    /**
     * Two-letter Russian weekday abbreviations returned by getNameWeekDayBySimpleDateFormat.
     */
    private static final String MONDAY = "пн";
    private static final String TUESDAY = "вт";
    private static final String WEDNESDAY = "ср";
    private static final String THURSDAY = "чт";
    private static final String FRIDAY = "пт";
    private static final String SATURDAY = "сб";
    private static final String SUNDAY = "вс";

    // endregion Constants

    // region SimpleDateFormat
    public static final SimpleDateFormat hoursFormat = new SimpleDateFormat("HH", Locale.US);
    public static final SimpleDateFormat yearFormatForSupport = new SimpleDateFormat("yyyy", Locale.US);
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
    public static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.US);
    /**
     * Locale.US makes EEEE produce English names such as 'Monday', which
     * getNameWeekDayBySimpleDateFormat switches on.
     */
    private static final SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEEE", Locale.US);
    /**
     * Cyrillic letters are not pattern letters, so ' в ' is copied as literal text, yielding ' в
     * HH:mm'.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(" в HH:mm", Locale.US);
    private static final SimpleDateFormat timeFormatForSupport = new SimpleDateFormat(" HH:mm", Locale.US);
    /**
     * The leading space lets the year be appended straight after a month name. getFormatDate also
     * compares years through this format.
     */
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat(" yyyy", Locale.US);
    // endregion SimpleDateFormat

    // region Toast, Snackbar
    public static void showToast(Context context, String message) {
        // A null or empty message is replaced by the internetError string resource; the snackbar
        // helper below does the same.
        Toast.makeText(context, TextUtils.isEmpty(message) ? context.getString(R.string.internetError) : message
                , Toast.LENGTH_SHORT).show();
    }

    public static void showShackbar(Context context, String message, View view) {
        Snackbar.make(view, TextUtils.isEmpty(message) ? context.getString(R.string.internetError) : message
                , Snackbar.LENGTH_LONG).show();
    }

    // endregion Toast, Snackbar

    // region Json
    public static String convert(final Object object) {

        // Builds a new ObjectMapper on each call. The writer pretty-prints the output with
        // indentation and line breaks.
        final ObjectMapper mapper = new ObjectMapper();
        final ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();

        try {
            return writer.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            Timber.d(e);
        }

        // Reached only when serialization throws, so callers get an empty string instead of an
        // exception, and the error goes to Timber at debug level.
        return "";
    }
    // endregion Json

    // region Bitmap
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Uses JPEG at quality 100, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        // Base64.DEFAULT wraps its output with line breaks, so the string may contain newlines.
        return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
    }
    // endregion Bitmap

    // region String
    public static String percentEncoding(String string) {
        try {
            // Uses form encoding, so a space becomes '+' rather than '%20'.
            return  URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void setPhoneEditText(AppCompatEditText editText, String phoneNumber) {
        // The text is set before the watcher is attached, so the initial number is not reformatted
        // by PhoneTextWatcher.
        editText.setText(phoneNumber);
        editText.addTextChangedListener(new PhoneTextWatcher(editText));
        // Consuming long clicks keeps editing at the end of the text, and so do the key and click
        // listeners that move the cursor there. PhoneTextWatcher's length-based logic relies on
        // this.
        editText.setOnLongClickListener(brd -> true);
        editText.setOnKeyListener((v, keyCode, event) -> {
            editText.setSelection(editText.getText().toString().length());
            return false;
        });
        editText.setOnClickListener(v -> editText.setSelection(editText.getText().toString().length()));
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            // Every menu item click is reported as handled, so the field's own cut, copy and paste
            // actions do not run.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

    }

    /**
     * Strips spaces and hyphens and prefixes 7, so ' 916 123-45-67' becomes '79161234567'. Any
     * other characters are kept.
     */
    public static String formatPhone(String number) {
        number = number.replaceAll("[\\ ]", "");
        number = number.replaceAll("[\\-]", "");
        number = "7" + number;
        return number;
    }


    // endregion String

    // region Mesurement
    public static int dpToPix(double dp) {
        // Uses the system display density and truncates the result: at density 2.75, 32 dp gives
        // 88 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    // endregion Mesurement

    // region Date
    public static String getFormatDate(Date date, boolean needAddTime, boolean needAddYear) {
        // Labels date against the current clock. Today and yesterday become 'Сегодня' and 'Вчера';
        // other dates become 'dd месяц', plus ' yyyy' when needAddYear is set, and ' в HH:mm' is
        // added when needAddTime is set. A date in another calendar year always gets 'dd месяц
        // yyyy' with no time, whatever the flags.
        String finalTime = "";
        Calendar currentCalendar = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        // Moved back one day so its month and day identify yesterday.
        dateCalendar.add(Calendar.DAY_OF_MONTH, -1);
        // Years are compared first, so the today and yesterday checks run only for dates in the
        // current year. When today is the first of January, the previous day falls to the
        // full-date branch.
        if (yearFormat.format(currentCalendar.getTime()).equals(yearFormat.format(date))) {
            if (monthFormat.format(currentCalendar.getTime()).equals(monthFormat.format(date)) &&
                    dayFormat.format(currentCalendar.getTime()).equals(dayFormat.format(date))) {
                finalTime += "" + "Сегодня";
            } else if (monthFormat.format(dateCalendar.getTime()).equals(monthFormat.format(date)) &&
                    dayFormat.format(dateCalendar.getTime()).equals(dayFormat.format(date))) {
                finalTime += "" + "Вчера";
                Log.d(dateCalendar.getTime().toString());
                Log.d(dateCalendar.getTime().toString());

            } else {
                // monthFormat yields '01' to '12', and parsing in base 10 gives 1 to 12 for
                // getNameMonthByMonthNumber.
                finalTime += dayFormat.format(date) + getNameMonthByMonthNumber(Integer.parseInt(monthFormat.format(date), 10));
                if (needAddYear) {
                    finalTime += yearFormat.format(date);
                }
            }

            if (needAddTime) {
                finalTime += timeFormat.format(date);
            }
        } else {
            finalTime += dayFormat.format(date) + getNameMonthByMonthNumber(Integer.parseInt(monthFormat.format(date), 10)) + yearFormat.format(date);
        }
        return finalTime;
    }

    public static String getFormatDateForSupport(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        // Takes date's year, month and day but keeps the current time of day. Calendar.MONTH is
        // zero-based, hence the minus one.
        Calendar dateCalendar = Calendar.getInstance();

        dateCalendar.set(Calendar.YEAR, Integer.parseInt(yearFormatForSupport.format(date)));
        dateCalendar.set(Calendar.MONTH, Integer.parseInt(monthFormat.format(date)) - 1);
        dateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayFormat.format(date)));

        if (yearFormat.format(currentCalendar.getTime()).equals(yearFormat.format(date))) {
            // WEEK_OF_YEAR follows the default locale's week rules. A date in the same week reads
            // as weekday plus time, such as 'пн 09:15'.
            if (currentCalendar.get(Calendar.WEEK_OF_YEAR) == dateCalendar.get(Calendar.WEEK_OF_YEAR)) {
                return getNameWeekDayBySimpleDateFormat(weekDayFormat.format(date)) + timeFormatForSupport.format(date);
            } else {
                // Same year but another week gives 'dd месяц в HH:mm'; another year gives 'dd
                // месяц yyyy' with no time.
                return dayFormat.format(date) + getNameMonthByMonthNumber(Integer.parseInt(monthFormat.format(date), 10)) + timeFormat.format(date);
            }

        } else {
            return dayFormat.format(date) + getNameMonthByMonthNumber(Integer.parseInt(monthFormat.format(date), 10)) + yearFormat.format(date);
        }
    }

    private static String getNameWeekDayBySimpleDateFormat(String weekDay) {
        // Any input other than the six English names listed, including 'Sunday', maps to 'вс'.
        switch (weekDay) {
            case "Monday":
                return MONDAY;

            case "Tuesday":
                return TUESDAY;

            case "Wednesday":
                return WEDNESDAY;

            case "Thursday":
                return THURSDAY;

            case "Friday":
                return FRIDAY;

            case "Saturday":
                return SATURDAY;

            default:
                return SUNDAY;
        }
    }

    private static String getNameMonthByMonthNumber(int monthNumber) {
        // Values 1 to 11 map to their months; 12 and anything outside 1 to 12 give the December
        // word.
        switch (monthNumber) {
            case 1:
                return JANUARY;
            case 2:
                return FEBRUARY;
            case 3:
                return MARCH;
            case 4:
                return APRIL;
            case 5:
                return MAY;
            case 6:
                return JUNE;
            case 7:
                return JULY;
            case 8:
                return AUGUST;
            case 9:
                return SEPTEMBER;
            case 10:
                return OCTOBER;
            case 11:
                return NOVEMBER;
            default:
                return DECEMBER;
        }
    }

    // endregion Date

    // region Drawable
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int getBadgeDrawableIdentifier(Context context, String badge, String size) {

        // Renames three badge keys to match drawable names; any other badge is used unchanged.
        switch (badge) {
            case "zakaFriend":
                badge = "friend";
                break;

            case "superStar":
                badge = "superstar";
                break;

            case "nightPredator":
                badge = "hunter";
                break;
        }

        String resourceId;
        // size picks the prefix: 'l' and 'm' for images, 'l_empty' for the large placeholder, and
        // any other value for the medium placeholder. For example, ('superStar', 'l') gives
        // 'l_image_superstar'.
        switch (size) {
            case "l":
                resourceId = "l_image_" + badge;
                break;

            case "l_empty":
                resourceId = "l_placeholder_" + badge;
                break;

            case "m":
                resourceId = "m_image_" + badge;
                break;

            default:
                resourceId = "m_placeholder_" + badge;
                break;
        }

        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
    }
    // endregion Drawable

    // region Maps
    public static double distance(Double roundLat, Double roundLon, Double chatLat, Double chatLon) {
        // Returns metres, or 0 when any coordinate is null. Two points one degree of latitude
        // apart on the same meridian give about 0.017453 rad, which is about 111195 m.
        double distance = 0;
        if (roundLat != null && roundLon != null && chatLat != null && chatLon != null) {
            // Spherical law of cosines gives the central angle, which is multiplied by
            // RADIUS_EARTH. Rounding can push the acos argument slightly above 1 for nearly equal
            // points, so it is capped at 1.
            distance = Math.acos(Math.min(1.0, Math.cos(Math.toRadians(roundLat)) * Math.cos(Math.toRadians(chatLat))
                    * Math.cos(Math.toRadians(roundLon - chatLon)) + Math.sin(Math.toRadians(roundLat))
                    * Math.sin(Math.toRadians(chatLat)))) * RADIUS_EARTH;

        }
        return distance;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = null;
        if (connectivityManager != null) {
            netInfo = connectivityManager.getActiveNetworkInfo();
        }

        // A missing connectivity service and a missing active network both yield false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static LatLng stringToLatLng(String latLng) {
        // Expects 'lat,lon' and splits at the first comma, as in '55.75,37.61'. parseDouble trims
        // surrounding whitespace. A string without a comma makes substring throw
        // StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        return new LatLng(Double.parseDouble(latLng.substring(0, latLng.indexOf(","))),
                Double.parseDouble(latLng.substring(latLng.indexOf(",") + 1)));
    }
    // endregion Maps

    // region DisableOrderSnackbar
    public static void showDisableOrderSnackbar(View parentView) {
        Snackbar snackbar = Snackbar
                .make(parentView, parentView.getResources().getString(R.string.disable_order_text), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // Clears the padding of the caller's parentView as a side effect; this method does not
        // restore it.
        parentView.setPadding(0, 0, 0, 0);
        snackbarView.setBackgroundResource(R.color.disable_order_snackbar_background_color);
        // snackbar_text is the Material snackbar's message view. It is restyled here with a new
        // colour, 16-unit text, padding and a leading icon.
        AppCompatTextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(parentView.getContext(), R.color.disable_order_snackbar_text_color));
        textView.setTextSize(16);
        // Padding goes through dpToPix so it scales with display density: 32 dp at the sides, 20
        // dp at top and bottom.
        textView.setPadding(dpToPix(32), dpToPix(20), dpToPix(32), dpToPix(20));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_disable_order, 0, 0, 0);
        textView.setCompoundDrawablePadding(parentView.getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
        snackbar.show();
    }

    // endregion DisableOrderSnackbar
}
