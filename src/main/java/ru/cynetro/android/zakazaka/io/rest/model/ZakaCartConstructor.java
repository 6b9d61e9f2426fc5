/*
 * Represents one cart entry from the API: its key (read from JSON "id"), an amount, the item, and
 * the ingredients list mapped to ZakaAddon. Jackson fills it from JSON. It travels through Parcels
 * as key, amount and the addon list, in that order.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCartConstructor implements Parcelable {

    @JsonProperty("id")
    private String key;

    @JsonProperty("amount")
    private int amount;

    @JsonProperty("item")
    private ZakaItem item;

    /**
     * Starts as an empty list, so an entry whose JSON has no "ingredients" key keeps an empty list
     * rather than null.
     */
    @JsonProperty("ingredients")
    protected List<ZakaAddon> addons = new ArrayList<>();

    public ZakaCartConstructor() {

    }

    private ZakaCartConstructor(Parcel in) {
        key = in.readString();
        amount = in.readInt();
        addons = in.createTypedArrayList(ZakaAddon.CREATOR);
    }

    public String getKey() {
        return key;
    }

    public int getAmount() {
        return amount;
    }

    public ZakaItem getItem() {
        return item;
    }

    public List<ZakaAddon> getAddons() {
        return addons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(amount);
        // writeTypedList pairs with createTypedArrayList in the Parcel constructor; each addon is
        // written and read through ZakaAddon's Parcelable implementation.
        dest.writeTypedList(addons);
    }

    public static final Parcelable.Creator<ZakaCartConstructor> CREATOR
            = new Parcelable.Creator<ZakaCartConstructor>() {
        public ZakaCartConstructor createFromParcel(Parcel in) {
            return new ZakaCartConstructor(in);
        }

        public ZakaCartConstructor[] newArray(int size) {
            return new ZakaCartConstructor[size];
        }
    };
}
