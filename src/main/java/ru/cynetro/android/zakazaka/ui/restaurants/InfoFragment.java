/*
 * Shows an organisation's details from the ZakaOrgDetail argument once the views are bound: the
 * info note, opening hours for each weekday, a payment block and cuisines, hiding each section
 * whose data is empty or absent. Hours are looked up by day number 1 to 7 in the schedule list,
 * and a day with no entry shows a fixed day-off text.
 */
package ru.cynetro.android.zakazaka.ui.restaurants;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;
import ru.cynetro.android.zakazaka.ui.ParentFragment;
import ru.cynetro.android.zakazaka.ui.model.Schedule;

@EFragment()
public class InfoFragment extends ParentFragment {

    /**
     * Read without a null check in init, so the fragment must be created with an organisation.
     */
    @FragmentArg
    protected ZakaOrgDetail org;

    @ViewById
    protected AppCompatTextView textViewInfoRestrauntImportantKnow;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntMondeyTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntTuesdayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntWednesdayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntThursdayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntFridayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntSaturdayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntSundayTime;
    @ViewById
    protected AppCompatTextView textViewInfoRestrauntCusines;

    @ViewById
    protected LinearLayoutCompat linearLayoutInfoRestrauntImportantKnow;
    @ViewById
    protected LinearLayoutCompat linearLayoutInfoRestrauntMode;
    @ViewById
    protected LinearLayoutCompat linearLayoutInfoRestrauntCard;
    @ViewById
    protected LinearLayoutCompat linearLayoutInfoRestrauntCusines;

    /**
     * Day numbers matched against Schedule.getDay(), Monday 1 through Sunday 7.
     */
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;

    public static InfoFragment newInstance(ZakaOrgDetail org) {
        return InfoFragment_.builder()
                .org(org)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * Runs after the ViewById fields are assigned, so the views below can be used directly.
     */
    @AfterViews
    protected void init() {
        // An empty info string hides the whole section, label included; otherwise the text is
        // filled in.
        if (org.getInfo().equals("")) {
            linearLayoutInfoRestrauntImportantKnow.setVisibility(View.GONE);
        } else {
            textViewInfoRestrauntImportantKnow.setText(org.getInfo());
        }
        // A null or empty schedule hides the hours section, so the lookups below only run on a
        // non-empty list.
        if (org.getSchedule() == null || org.getSchedule().size() == 0) {
            linearLayoutInfoRestrauntMode.setVisibility(View.GONE);
        } else {
            textViewInfoRestrauntMondeyTime.setText(getWorkTimeByDayNumber(MONDAY));
            textViewInfoRestrauntTuesdayTime.setText(getWorkTimeByDayNumber(TUESDAY));
            textViewInfoRestrauntWednesdayTime.setText(getWorkTimeByDayNumber(WEDNESDAY));
            textViewInfoRestrauntThursdayTime.setText(getWorkTimeByDayNumber(THURSDAY));
            textViewInfoRestrauntFridayTime.setText(getWorkTimeByDayNumber(FRIDAY));
            textViewInfoRestrauntSaturdayTime.setText(getWorkTimeByDayNumber(SATURDAY));
            textViewInfoRestrauntSundayTime.setText(getWorkTimeByDayNumber(SUNDAY));
        }
        // The payment block stays when the organisation takes cards or online payment; only when
        // neither is true is it hidden.
        if (!org.isPayCard() && !org.isPayOnline()) {
            linearLayoutInfoRestrauntCard.setVisibility(View.GONE);
        }
        if (org.getCuisines().equals("")) {
            linearLayoutInfoRestrauntCusines.setVisibility(View.GONE);
        } else {
            textViewInfoRestrauntCusines.setText(org.getCuisines());
        }
    }

    /**
     * Linear scan where the first entry for the day wins; for day 3 with begin 10:00 and end 22:00
     * this returns "10:00 - 22:00".
     */
    private String getWorkTimeByDayNumber(int dayNumber) {
        for (int i = 0; i < org.getSchedule().size(); i++) {
            if (((Schedule) org.getSchedule().get(i)).getDay() == dayNumber) {
                return ((Schedule) org.getSchedule().get(i)).getBeginTime() + " - " + ((Schedule) org.getSchedule().get(i)).getEndTime();
            }
        }
        // No entry for this day, so it is shown as a day off.
        return "Выходной";
    }

}
