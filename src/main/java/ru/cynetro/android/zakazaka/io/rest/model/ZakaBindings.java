/*
 * Represents a card entry from the API as a CreditCard. It is filled by Jackson or rebuilt from a
 * Parcel, and it exposes the id, the pan, and the expiry split into year and month.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.CreditCard;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaBindings implements Parcelable, CreditCard {

    @JsonProperty("id")
    private String id;

    @JsonProperty("pan")
    private String pan;

    // year in chars 0-3, month in chars 4-5
    @JsonProperty("expiry")
    private String expiry;

    public ZakaBindings() {

    }

    /**
     * Reads in the order writeToParcel writes: id, pan, expiry.
     */
    private ZakaBindings(Parcel in) {
        id = in.readString();
        pan = in.readString();
        expiry = in.readString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPan() {
        return pan;
    }

    @Override
    public String getMonthExpiry() {
        // For an expiry of "202412" this returns "12" and getYearExpiry returns "2024". An expiry
        // shorter than six characters throws StringIndexOutOfBoundsException, and a null one
        // throws NullPointerException.
        return expiry.substring(4, 6);
    }

    @Override
    public String getYearExpiry() {
        return expiry.substring(0, 4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pan);
        dest.writeString(expiry);
    }

    public static final Parcelable.Creator<ZakaBindings> CREATOR
            = new Parcelable.Creator<ZakaBindings>() {
        public ZakaBindings createFromParcel(Parcel in) {
            return new ZakaBindings(in);
        }

        public ZakaBindings[] newArray(int size) {
            return new ZakaBindings[size];
        }
    };
}
