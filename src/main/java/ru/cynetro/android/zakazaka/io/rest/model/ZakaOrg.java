/*
 * Holds one organization as received from the REST API and as written to an Android Parcel.
 * Jackson fills the annotated fields from JSON and ignores unknown keys. The Parcel constructor
 * and writeToParcel move the same fields in one fixed order, so those two must change together.
 * The getters serve the Org interface: some return raw values, and others derive text such as the
 * image URL, the delivery time label, the joined cuisine titles, the formatted distance and the
 * milliseconds left until delivery starts.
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
import ru.cynetro.android.zakazaka.ui.model.Org;

/**
 * Org model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrg implements Org, Parcelable {

    /**
     * Codes carried by the delivery_time field; getDeliveryTime turns each into a label, and any
     * other value gives an empty string.
     */
    public static final int DELIVERY_TIME_HALF_HOUR = 0;
    public static final int DELIVERY_TIME_HOUR = 10;
    public static final int DELIVERY_TIME_HOUR_AND_HALF = 20;
    public static final int DELIVERY_TIME_TWO_HOURS = 30;
    public static final int DELIVERY_NEXT_DAY = 40;

    public static final String BADGE_PROMO = "promo";
    public static final String BADGE_BONUS = "bonus";
    public static final String BADGE_RECOMMEND = "recommend";
    public static final String BADGE_NEW = "new";
    public static final String BADGE_BEST = "best";

    @JsonProperty("id")
    protected long id;
    @JsonProperty("has_promo")
    protected boolean isHasPromo;
    @JsonProperty("image")
    protected String image;
    @JsonProperty("delivery_time")
    protected int deliveryTime;
    @JsonProperty("cuisines")
    protected List<ZakaCuisine> cuisines = new ArrayList<>();
    @JsonProperty("name")
    protected String name;
    @JsonProperty("code")
    protected String code;
    @JsonProperty("delivery_price")
    protected int deliveryPrice;
    @JsonProperty("rating")
    protected float rating;
    @JsonProperty("rating_count")
    protected int ratingCount;
    @JsonProperty("has_bonus")
    protected boolean isHasBonus;
    @JsonProperty("order_summ_min")
    protected int minOrderSum;
    @JsonProperty("is_work")
    protected boolean isWork;
    @JsonProperty("order_now")
    protected boolean isOrderNow;
    @JsonProperty("recently")
    protected boolean recently;
    @JsonProperty("delivery_start")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    protected Date deliveryStart;
    /**
     * Defaults to true, so a response without pay_cash reads as cash accepted, while the card and
     * online flags default to false.
     */
    @JsonProperty("pay_cash")
    protected boolean isPayCash = true;
    @JsonProperty("pay_card")
    protected boolean isPayCard = false;
    @JsonProperty("pay_online")
    protected boolean isPayOnline = false;
    @JsonProperty("label")
    protected String label;
    @JsonProperty("distance")
    protected float distance;
    @JsonProperty("preorderSchedule")
    protected List<ZakaPreorderSchedule> preorderSchedule;

    /**
     * Gives an empty preorder list when JSON omits the key; ZakaOrgDetail's constructors also run
     * this, which is how its unparceled instances get an empty list.
     */
    public ZakaOrg() {
        preorderSchedule = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so any mismatch shifts every later value. Booleans travel as bytes, where any
     * non-zero byte means true.
     */
    protected ZakaOrg(Parcel in) {
        label = in.readString();
        id = in.readLong();
        isHasPromo = in.readByte() != 0;
        image = in.readString();
        deliveryTime = in.readInt();
        cuisines = in.createTypedArrayList(ZakaCuisine.CREATOR);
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
        // A stored -1 stands for a null delivery start, matching the writer.
        long tmpDeliveryStart = in.readLong();
        deliveryStart = tmpDeliveryStart != -1 ? new Date(tmpDeliveryStart) : null;
        isPayCash = in.readByte() != 0;
        isPayCard = in.readByte() != 0;
        isPayOnline = in.readByte() != 0;
        distance = in.readFloat();
        preorderSchedule = in.createTypedArrayList(ZakaPreorderSchedule.CREATOR);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean isHasPromo() {
        return isHasPromo;
    }

    @Override
    public String getImage() {
        // Prefixes the relative image path with the fixed API host; a null path is formatted as
        // the text null after the host.
        return String.format("%s%s", "https://api.delivery-service.example", image);
    }

    @Override
    public String getDeliveryTime(String minutes, String hour, String nextDate) {
        switch (deliveryTime) {
            case DELIVERY_TIME_HALF_HOUR:
                return "30 " + minutes;
            case DELIVERY_TIME_HOUR:
                return "60 " + minutes;
            case DELIVERY_TIME_HOUR_AND_HALF:
                return "90 " + minutes;
            case DELIVERY_TIME_TWO_HOURS:
                return "120 " + minutes;
            case DELIVERY_NEXT_DAY:
                return nextDate;
            default:
                return "";
        }
    }

    @Override
    public String getCuisines() {
        // Joins cuisine titles with " / ", so Pizza and Sushi give "Pizza / Sushi", and an empty
        // list gives an empty string. The separator depends on the text built so far, so a leading
        // empty title adds no separator.
        StringBuilder builder = new StringBuilder();
        for (ZakaCuisine cuisine : cuisines) {
            if (builder.length() != 0) {
                builder.append(" / ");
            }
            builder.append(cuisine.getTitle());
        }
        return builder.toString();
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
        return deliveryPrice;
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
        return minOrderSum;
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

    @Override
    public String getDistance() {
        // Uses two decimals in the default locale, so 1.5 becomes "1.50", or "1,50" where the
        // locale uses a decimal comma.
        return String.format("%.2f", distance);
    }

    @Override
    public List<ZakaCuisine> getCuisineList() {
        // Returns the stored list itself, so changes made by the caller change this object.
        return cuisines;
    }

    @Override
    public List<ZakaPreorderSchedule> getPreorderSchedule() {
        return preorderSchedule;
    }

    @Override
    public long getTimeToDeliveryStartMs() {
        // No known start counts as zero milliseconds to wait.
        if (deliveryStart == null) {
            return 0;
        }
        Date currentDate = new Date();
        // Positive while the start is ahead and negative once it has passed; a start at 10:30 seen
        // at 10:00 yields 1,800,000.
        return deliveryStart.getTime() - currentDate.getTime();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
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
        // Null is written as -1 so the reader can restore it; a long always occupies the slot,
        // which keeps later positions fixed.
        dest.writeLong(deliveryStart != null ? deliveryStart.getTime() : -1);
        dest.writeByte((byte) (isPayCash ? 1 : 0));
        dest.writeByte((byte) (isPayCard ? 1 : 0));
        dest.writeByte((byte) (isPayOnline ? 1 : 0));
        dest.writeFloat(distance);
        dest.writeTypedList(preorderSchedule);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<ZakaOrg> CREATOR = new Parcelable.Creator<ZakaOrg>() {
        @Override
        public ZakaOrg createFromParcel(Parcel in) {
            return new ZakaOrg(in);
        }

        @Override
        public ZakaOrg[] newArray(int size) {
            return new ZakaOrg[size];
        }
    };

}
