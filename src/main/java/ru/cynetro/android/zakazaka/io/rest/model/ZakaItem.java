package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.Item;

/**
 * POJO для JSON вида:
 * {
 * "id": 75,
 * "name": "Пицца Маргарита",
 * "image": "/storage/items/75.jpg",
 * "description": "Томаты, моцарелла",
 * "cost": 430,
 * "bonus_cost": 0,
 * "type": 0,
 * "org_id": 12,
 * "org_name": "Пиццерия",
 * "org_image": "/storage/orgs/12.png",
 * "like_count": 5,
 * "delivery_min_summ": 500
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaItem implements Item, Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("image")
    private String image;

    @JsonProperty("description")
    private String description;

    @JsonProperty("cost")
    private int cost;

    /**
     * Price in points; above 0 for items that can be bought with the bonus balance.
     */
    @JsonProperty("bonus_cost")
    private int bonusCost;

    /**
     * 0 is a plain dish; any other value is built from addons in the constructor screen.
     */
    @JsonProperty("type")
    private int type;

    @JsonProperty("org_id")
    private long orgID;

    @JsonProperty("org_name")
    private String orgName;

    @JsonProperty("org_image")
    private String orgImage;

    @JsonProperty("like_count")
    private int likeCount;

    /**
     * The organization's minimum order sum.
     */
    @JsonProperty("delivery_min_summ")
    private int deliveryMinSumm;

    public ZakaItem() {
    }

    private ZakaItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        cost = in.readInt();
        bonusCost = in.readInt();
        type = in.readInt();
        orgID = in.readLong();
        orgName = in.readString();
        orgImage = in.readString();
        likeCount = in.readInt();
        deliveryMinSumm = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeInt(cost);
        dest.writeInt(bonusCost);
        dest.writeInt(type);
        dest.writeLong(orgID);
        dest.writeString(orgName);
        dest.writeString(orgImage);
        dest.writeInt(likeCount);
        dest.writeInt(deliveryMinSumm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZakaItem> CREATOR = new Creator<ZakaItem>() {
        @Override
        public ZakaItem createFromParcel(Parcel in) {
            return new ZakaItem(in);
        }

        @Override
        public ZakaItem[] newArray(int size) {
            return new ZakaItem[size];
        }
    };

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImage() {
        // A relative image path is prefixed with the host; an item without an image gives null.
        return image == null ? null : "https://api.delivery-service.example" + image;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getCost() {
        return cost;
    }

    @Override
    public int getBonusCost() {
        return bonusCost;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getOrgID() {
        return orgID;
    }

    public void setOrgID(long orgID) {
        this.orgID = orgID;
    }

    @Override
    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public String getOrgImage() {
        // Same host as the organization's own image; null when the item carries no org image.
        return orgImage == null ? null : "https://api.delivery-service.example" + orgImage;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public int getDeliveryMinSumm() {
        return deliveryMinSumm;
    }

    public void setDeliveryMinSumm(int deliveryMinSumm) {
        this.deliveryMinSumm = deliveryMinSumm;
    }
}
