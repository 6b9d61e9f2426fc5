/*
 * Holds an id, quantity, unit price and name for one line, with JSON keys taken from Gson's
 * SerializedName, and carries itself through Android Parcels. Public constructors build it from a
 * UI Item, from a numeric id or from a ready string key. The numeric paths format the id as
 * decimal text.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import ru.cynetro.android.zakazaka.ui.model.Item;

public class ContentData implements Parcelable {

    /**
     * Stored as text: numeric ids are formatted into it and string keys are kept unchanged.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("item_price")
    private double itemPrice;

    @SerializedName("name")
    private String name;

    public ContentData() {

    }

    public ContentData(Item item, int quantity) {
        // Formats the id with %d in Locale.US so ASCII digits are used; ContentData(long, ...)
        // does the same.
        this.id = String.format(Locale.US, "%d", item.getId());
        this.quantity = quantity;
        this.itemPrice = item.getCost();
        this.name = item.getName();
    }

    public ContentData(long id, int quantity, double itemPrice, String name) {
        // For example, an id of 1024 becomes "1024", with no grouping separators.
        this.id = String.format(Locale.US, "%d", id);
        this.quantity = quantity;
        this.itemPrice = itemPrice;
        this.name = name;
    }

    public ContentData(String keyForUpdate, int quantity, double itemPrice, String name) {
        this.id = keyForUpdate;
        this.quantity = quantity;
        this.itemPrice = itemPrice;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, quantity, itemPrice, name.
     * Changing one side without the other shifts every later value.
     */
    private ContentData(Parcel in) {
        id = in.readString();
        quantity = in.readInt();
        itemPrice = in.readDouble();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(quantity);
        dest.writeDouble(itemPrice);
        dest.writeString(name);
    }

    /**
     * Android looks this static field up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ContentData> CREATOR
            = new Parcelable.Creator<ContentData>() {
        public ContentData createFromParcel(Parcel in) {
            return new ContentData(in);
        }

        public ContentData[] newArray(int size) {
            return new ContentData[size];
        }
    };
}
