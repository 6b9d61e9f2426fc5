/*
 * Lets the user pick a preorder delivery date and time for an organization and returns it to the
 * caller as a result extra. init() builds a de-duplicated list of calendar dates from the org's
 * preorder schedules and fills the spinner. Choosing a date recomputes the allowed bounds
 * (minHour/minMinute, maxHour/maxMinute) and the bounds mode held in isRangedTimeWork, then moves
 * the picker to a bound. onTimeChanged enforces those bounds by accepting each picker change or
 * snapping it back. onClickDone joins the spinner date with the picker time into a timestamp with
 * a zone offset. The views and org must be assigned before init() runs.
 */
package ru.cynetro.android.zakazaka.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaPreorderSchedule;
import ru.cynetro.android.zakazaka.utils.Log;

import timber.log.Timber;

public class SetPreorderTimeActivity extends AppCompatActivity implements TimePicker.OnTimeChangedListener {

    /**
     * Request code passed to startForResult in show() and returned to the launching activity with
     * the result.
     */
    public static final int REQ_SELECT_DELIVERY_DATETIME = 932;
    /**
     * Hours added to each schedule's begin time before it is offered, so the earliest selectable
     * start is two hours after the window opens; e.g. a begin of 22:30 becomes 00:30 on the next
     * day, which also changes its date.
     */
    private static final int TIME_AFTER_START = 2;

    protected TimePicker timePicker;

    protected Toolbar toolbar;

    protected Spinner spinnerPreorderDate;

    protected AppCompatTextView textViewOrderingAvailableDelivaryTime;

    protected ZakaOrg org;

    /**
     * Last time accepted by onTimeChanged, together with currentMinute; the picker is set back to
     * it whenever a change falls outside the bounds.
     */
    private int currentHour;

    private int currentMinute;

    /**
     * Bounds mode: null means only one bound is set and the other pair is -1, true means a
     * start-to-end window within one day, and false means a window that wraps past midnight.
     */
    protected Boolean isRangedTimeWork = false;

    /**
     * Lower bound taken from the shifted start time; it is -1 when the selected date has only an
     * end time.
     */
    private int minHour;

    private int minMinute;

    /**
     * Upper bound taken from the schedule end time; it is -1 when the selected date has only a
     * start time.
     */
    private int maxHour;

    private int maxMinute;

    /**
     * Starts this screen for a result with the org attached as a parcelable extra; the org must
     * carry its preorder schedule because init() reads it.
     */
    public static void show(Activity context, ZakaOrg org) {
        SetPreorderTimeActivity_.intent(context)
                .org(org)
                .startForResult(REQ_SELECT_DELIVERY_DATETIME);
    }

    /**
     * Sets up the toolbar and the 24-hour picker, then builds the date list and the selection
     * handler. It must run after the views and org are assigned, since every step dereferences
     * them.
     */
    protected void init() {
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.orderingPreorderTitle));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(this);

        final List<SpinnerItem> dates = new ArrayList<>();
        // Sorted in place below; the selection listener captures this same list, so both see the
        // same order.
        final List<ZakaPreorderSchedule> schedules = org.getPreorderSchedule();

        // Orders schedules by the day-of-month of their begin time only; entries with equal days
        // keep their relative order because Collections.sort is stable.
        Collections.sort(schedules, new Comparator<ZakaPreorderSchedule>() {
            @Override
            public int compare(ZakaPreorderSchedule o1, ZakaPreorderSchedule o2) {
                Calendar date1 = Calendar.getInstance();
                date1.setTime(o1.getBeginTime());
                Calendar date2 = Calendar.getInstance();
                date2.setTime(o2.getBeginTime());

                if (date1.get(Calendar.DAY_OF_MONTH) > date2.get(Calendar.DAY_OF_MONTH)) {
                    return 1;
                } else if (date1.get(Calendar.DAY_OF_MONTH) < date2.get(Calendar.DAY_OF_MONTH)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Each schedule contributes up to two dates: the date of its shifted start and the date of
        // its end. isDateExists drops repeats, so a window with both ends on one day adds a single
        // entry, while one crossing midnight adds two.
        for (int position = 0; position < schedules.size(); position++) {

            ZakaPreorderSchedule schedule = schedules.get(position);

            Calendar cal = Calendar.getInstance();
            cal.setTime(schedule.getBeginTime());
            cal.add(Calendar.HOUR_OF_DAY, TIME_AFTER_START);

            String startDateStr = dateToString(cal.getTime());

            if (!isDateExists(dates, startDateStr)) {
                dates.add(new SpinnerItem(startDateStr));
            }

            // The end time is used unshifted; reusing cal discards the shifted start.
            cal.setTime(schedule.getEndTime());

            String endDateStr = dateToString(cal.getTime());

            if (!isDateExists(dates, endDateStr)) {
                dates.add(new SpinnerItem(endDateStr));
            }
        }

        // Spinner rows show SpinnerItem.toString() in dd-MM-yyyy form, while .date keeps the
        // yyyy-MM-dd key that matching uses.
        spinnerPreorderDate.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dates));

        spinnerPreorderDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedDate = dates.get(position).date;

                // Collects every start instant (shifted by TIME_AFTER_START) and every end instant
                // that falls on the selected date, in schedule order, each tagged with its kind.
                List<FindedDates> findedDates = new ArrayList<>();
                for (ZakaPreorderSchedule schedule : schedules) {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(schedule.getBeginTime());
                    cal.add(Calendar.HOUR_OF_DAY, TIME_AFTER_START);

                    if (dateToString(cal.getTime()).equals(selectedDate)) {
                        findedDates.add(new FindedDates(cal.getTime(), true));
                    }

                    if (dateToString(schedule.getEndTime()).equals(selectedDate)) {
                        findedDates.add(new FindedDates(schedule.getEndTime(), false));
                    }
                }

                // One match means only a start or only an end lies on this day, so the missing
                // bound is marked -1 and isRangedTimeWork becomes null; e.g. a window beginning at
                // 20:00 (offered from 22:00) and ending at 02:00 the next day shows on its second
                // day as up to 02:00 only.
                if (findedDates.size() == 1) {
                    isRangedTimeWork = null;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(findedDates.get(0).date);

                    if (findedDates.get(0).isStartTime) {
                        minHour = cal.get(Calendar.HOUR_OF_DAY);
                        minMinute = cal.get(Calendar.MINUTE);
                        maxHour = -1;
                        maxMinute = -1;
                        currentHour = minHour;
                        currentMinute = minMinute;
                        timePicker.setCurrentHour(minHour);
                        timePicker.setCurrentMinute(minMinute);
                        textViewOrderingAvailableDelivaryTime.setText(getString(R.string.orderingFrom) + " " +
                                String.format("%02d", minHour) + ":" +
                                String.format("%02d", minMinute));
                    } else {
                        maxHour = cal.get(Calendar.HOUR_OF_DAY);
                        maxMinute = cal.get(Calendar.MINUTE);
                        minHour = -1;
                        minMinute = -1;
                        currentHour = maxHour;
                        currentMinute = maxMinute;
                        timePicker.setCurrentHour(maxHour);
                        timePicker.setCurrentMinute(maxMinute);
                        textViewOrderingAvailableDelivaryTime.setText(getString(R.string.orderingPreorderTo) + " " +
                                String.format("%02d", maxHour) + ":" +
                                String.format("%02d", maxMinute));
                    }
                } else if (findedDates.size() >= 2) {
                    boolean swap = !findedDates.get(0).isStartTime && findedDates.get(1).isStartTime;
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(findedDates.get(swap ? 1 : 0).date);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(findedDates.get(swap ? 0 : 1).date);

                    // Compares hours only. An end earlier than the start means the window wraps
                    // midnight, e.g. 20:00 start and 02:00 end gives false. An end listed before
                    // a start is swapped so cal1 holds the start and cal2 the end.
                    isRangedTimeWork = (cal1.get(Calendar.HOUR_OF_DAY) <= cal2.get(Calendar.HOUR_OF_DAY));

                    minHour = cal1.get(Calendar.HOUR_OF_DAY);
                    minMinute = cal1.get(Calendar.MINUTE);
                    maxHour = cal2.get(Calendar.HOUR_OF_DAY);
                    maxMinute = cal2.get(Calendar.MINUTE);

                    // A same-day window starts the picker at its opening. A wrapping window starts
                    // at its end time, and its label lists the end first and then the start.
                    if (isRangedTimeWork) {
                        currentHour = minHour;
                        currentMinute = minMinute;
                        timePicker.setCurrentHour(minHour);
                        timePicker.setCurrentMinute(minMinute);
                        textViewOrderingAvailableDelivaryTime
                                .setText(String.format("%02d", minHour) + ":" +
                                        String.format("%02d", minMinute) + " - " +
                                        String.format("%02d", maxHour) + ":" +
                                        String.format("%02d", maxMinute));
                    } else {
                        currentHour = maxHour;
                        currentMinute = maxMinute;
                        timePicker.setCurrentHour(maxHour);
                        timePicker.setCurrentMinute(maxMinute);
                        textViewOrderingAvailableDelivaryTime.setText(getString(R.string.orderingPreorderTo) + " " +
                                String.format("%02d", maxHour) + ":" +
                                String.format("%02d", maxMinute) + ", " +
                                getString(R.string.orderingFrom) + " " +
                                String.format("%02d", minHour) + ":" +
                                String.format("%02d", minMinute));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns the yyyy-MM-dd part of the date formatted in the default zone, which serves as the
     * key for spinner entries and date matching; the time and offset after index 10 are discarded.
     */
    private String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
        String dateStr = sdf.format(date);
        return dateStr.substring(0, 10);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        boolean isValid = false;
        if (isRangedTimeWork == null) {
            if (maxHour == -1) {
                // Start-only mode accepts times at or after the start; e.g. with a start of 10:30
                // it rejects 10:15 and accepts 10:30 and 11:05.
                if ((hourOfDay >= minHour) && (hourOfDay != minHour || minute >= minMinute)) {
                    isValid = true;
                }
            } else if ((hourOfDay <= maxHour) && (hourOfDay != maxHour || minute <= maxMinute)) {
                isValid = true;
            }
        } else if (isRangedTimeWork) {
            // Same-day window: both the lower and the upper check must pass; e.g. a 12:00–18:30
            // window accepts 18:30 and rejects 18:31.
            if ((hourOfDay >= minHour) && (hourOfDay != minHour || minute >= minMinute)) {
                if ((hourOfDay <= maxHour) && (hourOfDay != maxHour || minute <= maxMinute)) {
                    isValid = true;
                }
            }
        } else {
            // A wrapping window needs only one side of midnight to pass; e.g. a start of 22:00 and
            // an end of 02:00 accept 23:15 and 01:40 but reject 12:00.
            if ((hourOfDay <= maxHour) && (hourOfDay != maxHour || minute <= maxMinute)) {
                isValid = true;
            } else if ((hourOfDay >= minHour) && (hourOfDay != minHour || minute >= minMinute)) {
                isValid = true;
            }
        }

        if (isValid) {
            currentHour = hourOfDay;
            currentMinute = minute;
        }

        // These calls also run for a valid change, so the picker always ends on currentHour and
        // currentMinute.
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
    }

    /**
     * Combines the selected spinner date, parsed as midnight in the default zone, with the
     * picker's hour and minute, zeroes seconds and milliseconds, and returns RESULT_OK with a
     * "datetime" extra. On a ParseException the error is only logged and the screen stays open.
     */
    protected void onClickDone() {
        try {
            Intent intent = new Intent();

            // Uses the yyyy-MM-dd key, not the displayed dd-MM-yyyy text.
            String dateStr = ((SpinnerItem) spinnerPreorderDate.getSelectedItem()).date;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = sdf.parse(dateStr);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
            dateStr = sdf.format(cal.getTime());
            // drop the colon from the "+hh:mm" offset
            String timeZone = dateStr.substring(dateStr.length() - 2);
            dateStr = dateStr.substring(0, dateStr.length() - 3);

            Log.d("dateStr = " + dateStr + timeZone);

            intent.putExtra("datetime", dateStr + timeZone);

            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (ParseException ex) {
            Timber.d(ex);
        }
    }

    /**
     * Finishes with RESULT_OK but attaches no "datetime" extra, unlike onClickDone.
     */
    public void onCancelClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Finishes without setting a result, so the caller receives the default canceled result.
     */
    public void onHomeClick() {
        finish();
    }

    /**
     * Linear scan by the yyyy-MM-dd key that keeps the spinner list free of duplicate dates.
     */
    private boolean isDateExists(List<SpinnerItem> dates, String date) {
        for (SpinnerItem item : dates) {
            if (item.date.equals(date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spinner entry that holds a yyyy-MM-dd key; toString reformats it to dd-MM-yyyy for display
     * and returns an empty string if parsing fails.
     */
    private static class SpinnerItem {
        public String date;

        public SpinnerItem(String date) {
            this.date = date;
        }

        @Override
        public String toString() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date parsedDate = sdf.parse(date);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                return sdf2.format(parsedDate);
            } catch (ParseException ex) {
                Timber.d(ex);
                return "";
            }
        }
    }

    /**
     * A start or end instant that falls on the selected date; isStartTime says which one it is and
     * drives both the bound assignment and the swap check.
     */
    private static class FindedDates {
        private Date date;
        private boolean isStartTime;

        private FindedDates(Date date, boolean isStartTime) {
            this.date = date;
            this.isStartTime = isStartTime;
        }
    }
}
