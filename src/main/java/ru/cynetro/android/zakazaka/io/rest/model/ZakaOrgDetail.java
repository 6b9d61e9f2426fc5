/*
 * Extends the organization model with schedule, menu categories, address, info and a coordinate
 * flag, all read from JSON like the base fields. Its Parcel layout is its own: label first, then
 * the detail fields, then the base fields, and no preorder schedule. A parcel written by this
 * class must therefore be read by its own CREATOR, not ZakaOrg's. Many getters repeat the base
 * ones, while the no-argument getDeliveryTime and getDeliveryStart give access to the raw delivery
 * code and start date.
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

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonBooleanDeserializer;
import ru.cynetro.android.zakazaka.ui.model.OrgDetail;
import ru.cynetro.android.zakazaka.ui.model.Schedule;

/**
 * Org detail model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrgDetail extends ZakaOrg implements OrgDetail, Parcelable {

    @JsonProperty("schedule")
    protected List<ZakaSchedule> schedule = new ArrayList<>();
    /**
     * Read through a custom boolean deserializer rather than Jackson's default handling.
     */
    @JsonProperty("coord_now")
    @JsonDeserialize(using = CustomJsonBooleanDeserializer.class)
    protected boolean isCoordNow;
    @JsonProperty("address")
    protected String address;
    @JsonProperty("categories")
    protected List<ZakaOrgMenuCategory> categories = new ArrayList<>();
    @JsonProperty("info")
    protected String info;

    /**
     * Runs the base no-argument constructor first, so preorderSchedule is the empty list it
     * creates, and the field initializers here create schedule and categories before readTypedList
     * fills them. The read order must match writeToParcel field for field.
     */
    private ZakaOrgDetail(Parcel in) {
        label = in.readString();
        info = in.readString();
        // readTypedList fills the list already held by the field, which is why these lists must be
        // non-null at this point.
        in.readTypedList(schedule, ZakaSchedule.CREATOR);
        isCoordNow = in.readByte() != 0;
        address = in.readString();
        in.readTypedList(categories, ZakaOrgMenuCategory.CREATOR);
        id = in.readLong();
        isHasPromo = in.readByte() != 0;
        image = in.readString();
        deliveryTime = in.readInt();
        in.readTypedList(cuisines, ZakaCuisine.CREATOR);
        name = in.readString();
        code = in.readString();
        deliveryPrice = in.readInt();
        rating = in.readFloat();
        ratingCount = in.readInt();
        isHasBonus = in.readByte() != 0;
        minOrderSum = in.readInt();
        isWork = in.readByte() != 0;
        isOrderNow = in.readByte() != 0;
        recently = in.readByte() != 0;
        long tmpDeliveryStart = in.readLong();
        deliveryStart = tmpDeliveryStart != -1 ? new Date(tmpDeliveryStart) : null;
        isPayCash = in.readByte() != 0;
        isPayCard = in.readByte() != 0;
        isPayOnline = in.readByte() != 0;
        distance = in.readFloat();
    }

    public ZakaOrgDetail() {}

    @Override
    public String getInfo() {
        return info;
    }

    /**
     * Widened to a wildcard list of Schedule, so callers can read entries but cannot add to it
     * through this type.
     */
    @Override
    public List<? extends Schedule> getSchedule() {
        return schedule;
    }

    @Override
    public boolean isCoordNow() {
        return isCoordNow;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public List<ZakaOrgMenuCategory> getCategories() {
        return categories;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean isHasPromo() {
        return isHasPromo;
    }

    @Override
    public String getImage() {
        return super.getImage();
    }

    /**
     * Overloads rather than overrides: returns the raw delivery code, while the inherited
     * three-argument version returns the label.
     */
    public int getDeliveryTime() {
        return deliveryTime;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public int getDeliveryPrice() {
        // Delegates to the base getter, which returns the same field the neighbouring overrides
        // read directly.
        return super.getDeliveryPrice();
    }

    @Override
    public float getRating() {
        return rating;
    }

    @Override
    public int getRatingCount() {
        return ratingCount;
    }

    @Override
    public boolean isHasBonus() {
        return isHasBonus;
    }

    @Override
    public int getMinOrderSum() {
        return super.getMinOrderSum();
    }

    @Override
    public boolean isWork() {
        return isWork;
    }

    @Override
    public boolean isOrderNow() {
        return isOrderNow;
    }

    @Override
    public boolean isRecently() {
        return recently;
    }

    /**
     * The raw start date, possibly null; getTimeToDeliveryStartMs turns it into the remaining
     * milliseconds.
     */
    public Date getDeliveryStart() {
        return deliveryStart;
    }

    @Override
    public boolean isPayCash() {
        return isPayCash;
    }

    @Override
    public boolean isPayCard() {
        return isPayCard;
    }

    @Override
    public boolean isPayOnline() {
        return isPayOnline;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Writes the detail fields before the base ones and omits preorderSchedule, mirroring the
     * private constructor; a reordered write breaks every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(info);
        dest.writeTypedList(schedule);
        dest.writeByte((byte) (isCoordNow ? 1 : 0));
        dest.writeString(address);
        dest.writeTypedList(categories);
        dest.writeLong(id);
        dest.writeByte((byte) (isHasPromo ? 1 : 0));
        dest.writeString(image);
        dest.writeInt(deliveryTime);
        dest.writeTypedList(cuisines);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(deliveryPrice);
        dest.writeFloat(rating);
        dest.writeInt(ratingCount);
        dest.writeByte((byte) (isHasBonus ? 1 : 0));
        dest.writeInt(minOrderSum);
        dest.writeByte((byte) (isWork ? 1 : 0));
        dest.writeByte((byte) (isOrderNow ? 1 : 0));
        dest.writeByte((byte) (recently ? 1 : 0));
        // -1 marks a null start date, as in the base class.
        dest.writeLong(deliveryStart != null ? deliveryStart.getTime() : -1);
        dest.writeByte((byte) (isPayCash ? 1 : 0));
        dest.writeByte((byte) (isPayCard ? 1 : 0));
        dest.writeByte((byte) (isPayOnline ? 1 : 0));
        dest.writeFloat(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR used by Android to unparcel this type; it hides the base class's CREATOR of
     * the same name.
     */
    public static final Parcelable.Creator<ZakaOrgDetail> CREATOR = new Parcelable.Creator<ZakaOrgDetail>() {
        @Override
        public ZakaOrgDetail createFromParcel(Parcel in) {
            return new ZakaOrgDetail(in);
        }

        @Override
        public ZakaOrgDetail[] newArray(int size) {
            return new ZakaOrgDetail[size];
        }
    };
}
