/*
 * Represents one line of an order: quantity, cost, the nested ZakaItem, a title and a liked flag,
 * read from JSON and passed as a Parcelable. The liked flag keeps the int from JSON, with 1
 * meaning liked, and the boolean accessors translate to and from it. The Parcel order is amount,
 * cost, item, title, liked, and the private Parcel constructor reads back in that order.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.ui.model.OrderItem;

/**
 * POJO для JSON вида:
 * {
 * "amount":2,
 * "cost":430,
 * "title":"Нямничка с курицей и луком 1 (300гр)",
 * "product_id":75,
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrderItem implements OrderItem, Parcelable {

    @JsonProperty("amount")
    private int amount;

    @JsonProperty("cost")
    private int сost;

    @JsonProperty("item")
    private ZakaItem item;

    @JsonProperty("title")
    private String title;

    /**
     * Only 1 counts as liked: isLiked() compares with 1, so 0, 2 or -1 all read false, while
     * setLiked stores only 1 or 0.
     */
    @JsonProperty("is_liked")
    private int isLiked;

    public ZakaOrderItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeInt(this.сost);
        // writeParcelable records the item's class name with its content, so the reader needs a
        // class loader that can find ZakaItem.
        dest.writeParcelable(this.item, flags);
        dest.writeString(this.title);
        dest.writeInt(this.isLiked);
    }

    private ZakaOrderItem(Parcel in) {
        this.amount = in.readInt();
        this.сost = in.readInt();
        this.item = in.readParcelable(ZakaItem.class.getClassLoader());
        this.title = in.readString();
        this.isLiked = in.readInt();
    }

    public static final Creator<ZakaOrderItem> CREATOR = new Creator<ZakaOrderItem>() {
        @Override
        public ZakaOrderItem createFromParcel(Parcel source) {
            return new ZakaOrderItem(source);
        }

        @Override
        public ZakaOrderItem[] newArray(int size) {
            return new ZakaOrderItem[size];
        }
    };

    @Override
    public void incAmount() {
        amount += 1;
    }

    /**
     * No bound check: at an amount of 0, one call leaves -1.
     */
    @Override
    public void decAmount() {
        amount -= 1;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isLiked() {
        return isLiked == 1;
    }

    @Override
    public void setLiked(boolean liked) {
        isLiked = liked ? 1 : 0;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Returns the cost as received or set, without multiplying it by amount.
     */
    @Override
    public int getBasketCost() {
        return сost;
    }

    @Override
    public Item getItem() {
        return item;
    }

    public void setItem(ZakaItem item) {
        this.item = item;
    }

    public void setСost(int сost) {
        this.сost = сost;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
