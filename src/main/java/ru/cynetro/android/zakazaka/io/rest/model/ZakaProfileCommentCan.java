/*
 * Holds one order the user may still review, read by Jackson from the server's JSON and passed
 * between Android components as a Parcelable. Jackson fills the fields through the public
 * no-argument constructor and the field annotations, skipping unknown keys. The Parcel constructor
 * and writeToParcel copy the same five fields in the same order, so any change to one side must be
 * mirrored on the other.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.ProfileCommentCan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaProfileCommentCan implements ProfileCommentCan, Parcelable {

    @JsonProperty("order_id")
    private long orderId;

    @JsonProperty("org")
    private ZakaOrg org;

    @JsonProperty("order_price")
    private int orderPrice;

    @JsonProperty("order_date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date orderDate;

    /**
     * Starts as an empty list, so getItems returns a list rather than null when the JSON has no
     * items key.
     */
    @JsonProperty("items")
    private List<ZakaOrderItem> items = new ArrayList<>();

    public ZakaProfileCommentCan() {
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

    @Override
    public ZakaOrg getOrg() {
        return org;
    }

    @Override
    public int getOrderPrice() {
        return orderPrice;
    }

    @Override
    public Date getOrderDate() {
        return orderDate;
    }

    @Override
    public List<ZakaOrderItem> getItems() {
        return items;
    }



    //PARCEL
    public static final Parcelable.Creator<ZakaProfileCommentCan> CREATOR = new Parcelable.Creator<ZakaProfileCommentCan>() {
        @Override
        public ZakaProfileCommentCan createFromParcel(Parcel in) {
            return new ZakaProfileCommentCan(in);
        }

        @Override
        public ZakaProfileCommentCan[] newArray(int size) {
            return new ZakaProfileCommentCan[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, org, price, date, items.
     */
    private ZakaProfileCommentCan(Parcel in) {
        orderId = in.readLong();
        // The class loader of ZakaOrg lets the Parcel rebuild that org type.
        org = in.readParcelable(ZakaOrg.class.getClassLoader());
        orderPrice = in.readInt();
        // -1 marks a missing date
        long tmpOrderDate = in.readLong();
        orderDate = tmpOrderDate == -1 ? null : new Date(tmpOrderDate);
        // Builds a new list, replacing the empty one from the field initializer.
        items = in.createTypedArrayList(ZakaOrderItem.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderId);
        dest.writeParcelable(org, flags);
        dest.writeInt(orderPrice);
        // A present date is written as epoch milliseconds.
        dest.writeLong(orderDate != null ? orderDate.getTime() : -1);
        dest.writeTypedList(items);
    }

}
