/*
 * Holds one preorder window as a begin and an end date, parsed from JSON through a custom date
 * deserializer. Each date crosses a Parcel as its millisecond time, begin first, with -1 standing
 * for null, and the Parcel constructor reads them back in the same order.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.PreorderSchedule;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaPreorderSchedule implements Parcelable, PreorderSchedule {

    @JsonProperty("begin_datetime")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    protected Date beginTime;

    @JsonProperty("end_datetime")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    protected Date endTime;

    public ZakaPreorderSchedule() {}

    @Override
    public Date getBeginTime() {
        return beginTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Reads two longs in writer order; for example, a written begin of 1000 and end of -1 give a
     * begin 1000 ms past the epoch and a null end.
     */
    protected ZakaPreorderSchedule(Parcel in) {
        long tmpBeginTime = in.readLong();
        beginTime = tmpBeginTime != -1 ? new Date(tmpBeginTime) : null;
        long tmpEndTime = in.readLong();
        endTime = tmpEndTime != -1 ? new Date(tmpEndTime) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes two longs, even for null dates, so the reader can take a fixed number of
        // values.
        dest.writeLong(beginTime != null ? beginTime.getTime() : -1);
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ZakaPreorderSchedule> CREATOR = new Parcelable.Creator<ZakaPreorderSchedule>() {
        @Override
        public ZakaPreorderSchedule createFromParcel(Parcel in) {
            return new ZakaPreorderSchedule(in);
        }

        @Override
        public ZakaPreorderSchedule[] newArray(int size) {
            return new ZakaPreorderSchedule[size];
        }
    };
}
