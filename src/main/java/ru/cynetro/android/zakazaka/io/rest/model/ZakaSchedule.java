/*
 * Holds one day's working hours from the server's JSON and passes them between Android components
 * as a Parcelable. Jackson fills the three fields by annotation. The Parcel constructor reads them
 * in the order writeToParcel writes them: day, begin time, end time.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.Schedule;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaSchedule implements Schedule, Parcelable {

    @JsonProperty("day")
    protected int day;

    @JsonProperty("begin_time")
    protected String beginTime;

    @JsonProperty("end_time")
    protected String endTime;

    public ZakaSchedule() {
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public String getBeginTime() {
        return beginTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    /**
     * Joins the two times with " - ", so "10:00" and "22:00" give "10:00 - 22:00"; a missing time
     * appears as "null" in the text.
     */
    public String getWorkTIme() {
        return beginTime + " - " + endTime;
    }

    // PARCELABLE

    private ZakaSchedule(Parcel in) {
        // This order must match writeToParcel.
        day = in.readInt();
        beginTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<ZakaSchedule> CREATOR = new Creator<ZakaSchedule>() {
        @Override
        public ZakaSchedule createFromParcel(Parcel in) {
            return new ZakaSchedule(in);
        }

        @Override
        public ZakaSchedule[] newArray(int size) {
            return new ZakaSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeString(beginTime);
        dest.writeString(endTime);
    }
}
