/*
 * Describes one promotion read by Jackson from the server's JSON and exposed through the Promo
 * interface. getExpirationDate turns the end date into display text using string resources from
 * the given Context. getPromoImage builds an absolute image address, and the org getters read
 * through the nested org, which setOrg can replace.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.Promo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaPromoDetail implements Promo {

    @JsonProperty("id")
    private long id;

    @JsonProperty("type")
    private int type;

    @JsonProperty("description")
    private String description;

    @JsonProperty("bonus")
    private int bonus;

    @JsonProperty("org")
    private ZakaOrg org;

    @JsonProperty("valid_to")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date validTo;

    @JsonProperty("order_price")
    private int orderPrice;

    @JsonProperty("image")
    private String image;

    @JsonProperty("items")
    private List<ZakaItem> items = new ArrayList<>();

    /**
     * Chooses the text by comparing the current time with validTo. If validTo is set and now is
     * not after it, including the exact moment, the result is the "till" resource text followed by
     * the day, the full month name in the default locale and the year, each separated by a space.
     * The day is not zero-padded, so the seventh gives "7". A missing validTo and a past validTo
     * both give the all-time resource text.
     */
    @Override
    public String getExpirationDate(Context context) {
        Calendar curDate = Calendar.getInstance();
        Date currentTime = curDate.getTime();
        Calendar calendar = Calendar.getInstance();
        if (validTo != null && !currentTime.after(validTo)) {
            calendar.setTime(validTo);


            return context.getString(R.string.promoDutationTill) + " " + calendar.get(Calendar.DAY_OF_MONTH)
                    + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                    + " " + calendar.get(Calendar.YEAR);
        } else {
            return context.getString(R.string.promoDurationAllTime);
        }
    }

    @Override
    public String getPromoImage() {
        // Prefixes a fixed host to the relative path the server sends in image.
        return "https://api.delivery-service.example" + image;
    }

    @Override
    public ZakaOrg getOrg() {
        return org;
    }

    @Override
    public void setOrg(ZakaOrg org) {
        this.org = org;
    }

    /**
     * Both org getters need org to be set, either by Jackson or through setOrg.
     */
    @Override
    public String getOrgImage() {
        return org.getImage();
    }

    @Override
    public String getOrgName() {
        return org.getName();
    }

    @Override
    public int getStartPrice() {
        return orderPrice;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getId() {
        return id;
    }


}
