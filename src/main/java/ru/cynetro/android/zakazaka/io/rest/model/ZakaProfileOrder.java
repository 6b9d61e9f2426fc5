/*
 * Represents one past order from the server's JSON, read by Jackson through annotated fields and
 * exposed through the ProfileOrder interface. Most getters return the stored values. getCreateDate
 * formats the creation date as text, and getRestrImage reads the image from the nested org.
 * Unknown JSON keys are ignored, and list fields start empty, so absent keys give empty lists.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.ProfileOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaProfileOrder implements ProfileOrder {

    @JsonProperty("id")
    private long id;

    @JsonProperty("org")
    private ZakaOrg org;

    @JsonProperty("order_price")
    private int orderPrice;

    @JsonProperty("delivery_price")
    private int deliveryPrice;

    @JsonProperty("create_date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date createDate;

    @JsonProperty("bonus")
    private int bonus;

    @JsonProperty("discount")
    private int discount;

    @JsonProperty("comment_can")
    private boolean isCommentCan;

    @JsonProperty("items")
    private List<ZakaOrderItem> items = new ArrayList<>();

    @JsonProperty("score_item")
    private ZakaItem scoreItem;

    @JsonProperty("bonus_items")
    private List<ZakaItem> bonusItems = new ArrayList<>();

    @JsonProperty("score_cost")
    private int scoreCost;

    @JsonProperty("sets")
    private List<ZakaSets> sets = new ArrayList<>();

    @JsonProperty("status")
    private int status;

    /**
     * A boxed Boolean, so it stays null when the key is absent, unlike the primitive flags that
     * default to false.
     */
    @JsonProperty("can_reorder")
    private Boolean canReorder;


    @Override
    public long getId() {
        return id;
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
    public int getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * Needs createDate to be set, because formatting a null date throws.
     */
    @Override
    public String getCreateDate() {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // between threads. The pattern gives a two-digit day, the full month name in the device's
        // default locale and a four-digit year, separated by spaces.
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String returnDate = dateFormat.format(createDate);
        return returnDate;
    }

    @Override
    public int getBonus() {
        return bonus;
    }

    @Override
    public int getDiscount() {
        return discount;
    }

    @Override
    public boolean isCommentCan() {
        return isCommentCan;
    }

    @Override
    public List<ZakaOrderItem> getItems() {
        return items;
    }

    @Override
    public ZakaItem getScoreItem() {
        return scoreItem;
    }

    @Override
    public List<ZakaItem> getBonusItems() {
        return bonusItems;
    }

    @Override
    public int getScoreCost() {
        return scoreCost;
    }

    @Override
    public List<ZakaSets> getSets() {
        return sets;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Boolean getCanReorder() {
        return canReorder;
    }

    /**
     * Delegates to the org, so org must be non-null.
     */
    @Override
    public String getRestrImage() {
        return org.getImage();
    }
}
