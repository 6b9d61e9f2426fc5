/*
 * Holds the server's answer on whether an order can be placed now: a working flag, the delivery
 * start time, a wanted minimum sum and score, and a coord_now flag. It is filled from JSON and
 * passed as a Parcelable. The Parcel holds the two ints first, then the working flag, then the
 * delivery start as epoch milliseconds, then the coord flag, and the private Parcel constructor
 * reads in that same order.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;

/**
 * POJO для JSON вида:
 * {
 *  "is_work": "true"/"false"
 *  "delivery_start" : "2017-12-12 12:00:00"
 *  "wanted_min_summ": "2000"
 *  "wanted_score" : "4"
 *  "coord_now" : true/false
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrderCan implements Parcelable {

    @JsonProperty("is_work")
    private boolean isWork;

    /**
     * Parsed by the custom date deserializer; the getter for it is named isDeliveryStart but
     * returns this Date.
     */
    @JsonProperty("delivery_start")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date deliveryStart;

    @JsonProperty("wanted_min_summ")
    private int wantedMinSumm;

    @JsonProperty("wanted_score")
    private int wantedScore;

    @JsonProperty("coord_now")
    private boolean isCoordNow;

    public ZakaOrderCan() {
    }

    public Date isDeliveryStart() {
        return deliveryStart;
    }

    public boolean isWork() {
        return isWork;
    }

    public int getWantedScore() {
        return wantedScore;
    }

    public int getWantedMinSumm() {
        return wantedMinSumm;
    }

    public boolean isCoordNow() {
        return isCoordNow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.wantedMinSumm);
        dest.writeInt(this.wantedScore);
        dest.writeByte(this.isWork ? (byte) 1 : (byte) 0);
        // A null date is written as -1 because a long cannot hold null; the reader maps -1 back to
        // null and any other value to a Date with those milliseconds.
        dest.writeLong(this.deliveryStart != null ? this.deliveryStart.getTime() : -1);
        dest.writeByte(this.isCoordNow ? (byte) 1 : (byte) 0);
    }

    private ZakaOrderCan(Parcel in) {
        this.wantedMinSumm = in.readInt();
        this.wantedScore = in.readInt();
        // Any non-zero byte reads as true.
        this.isWork = in.readByte() != 0;
        long tmpDeliveryStart = in.readLong();
        this.deliveryStart = tmpDeliveryStart == -1 ? null : new Date(tmpDeliveryStart);
        this.isCoordNow = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ZakaOrderCan> CREATOR = new Parcelable.Creator<ZakaOrderCan>() {
        @Override
        public ZakaOrderCan createFromParcel(Parcel source) {
            return new ZakaOrderCan(source);
        }

        @Override
        public ZakaOrderCan[] newArray(int size) {
            return new ZakaOrderCan[size];
        }
    };
}
