/*
 * Holds the restaurant list filter: a sort type, four payment and offer flags and a cuisine id. It
 * can be reset to defaults, checked for whether anything differs from those defaults, and passed
 * through a Parcel. The constructor that takes a Parcel and writeToParcel must keep the same field
 * order.
 */
package ru.cynetro.android.zakazaka.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterParams implements Parcelable {

    /**
     * Cuisine id meaning that no cuisine is selected, so restaurants are not filtered by cuisine.
     */
    public static final int ALL_CIUSINES = -1;

    private String sortType;
    private boolean payCard;
    private boolean payOnline;
    private boolean promo;
    private boolean bonus;
    /**
     * Starts at the no-cuisine value, but sortType starts as null until clear or setSortType is
     * called.
     */
    private long cuisineId = -1;

    public FilterParams() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: the string, four flag bytes,
     * then the long.
     */
    public FilterParams(Parcel in) {
        sortType = in.readString();
        payCard = in.readByte() != 0;
        payOnline = in.readByte() != 0;
        promo = in.readByte() != 0;
        bonus = in.readByte() != 0;
        cuisineId = in.readLong();
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public boolean isPayCard() {
        return payCard;
    }

    public void setPayCard(boolean payCard) {
        this.payCard = payCard;
    }

    public boolean isPayOnline() {
        return payOnline;
    }

    public void setPayOnline(boolean payOnline) {
        this.payOnline = payOnline;
    }

    public boolean isPromo() {
        return promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }

    public boolean isBonus() {
        return bonus;
    }

    public void setBonus(boolean bonus) {
        this.bonus = bonus;
    }

    public long getCuisineId() {
        return cuisineId;
    }

    public void setCuisineId(long cuisineId) {
        this.cuisineId = cuisineId;
    }

    /**
     * Sets every field to the default that isFilterActive compares against.
     */
    public void clear() {
        sortType = "popular";
        payOnline = false;
        payCard = false;
        promo = false;
        bonus = false;
        cuisineId = ALL_CIUSINES;
    }

    /**
     * sortType must be non-null here. For example, after clear() and then setPromo(true), this
     * returns true; after clear() alone it returns false.
     */
    public boolean isFilterActive() {
        return !sortType.equals("popular") || payOnline || payCard || promo || bonus || cuisineId != ALL_CIUSINES;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sortType);
        // Each flag is stored as one byte, 1 for true and 0 for false, and is read back as true
        // when it is nonzero.
        parcel.writeByte((byte) (payCard ? 1 : 0));
        parcel.writeByte((byte) (payOnline ? 1 : 0));
        parcel.writeByte((byte) (promo ? 1 : 0));
        parcel.writeByte((byte) (bonus ? 1 : 0));
        parcel.writeLong(cuisineId);
    }

    public static final Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel parcel) {
            return new FilterParams(parcel);
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };

}
