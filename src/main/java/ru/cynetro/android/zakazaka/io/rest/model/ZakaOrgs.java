/*
 * Maps a JSON object that groups one organization with its order items, constructors, sets, bonus
 * and score entries, totals and an orderCan object. It is read-only apart from setOrg and, unlike
 * the organization model, is not Parcelable.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrgs {

    @JsonProperty("discount")
    private int discount;

    @JsonProperty("org")
    private ZakaOrg org;

    @JsonProperty("totalCost")
    private int totalCost;

    /**
     * Lists start empty so a response without the key yields an empty list, but an explicit JSON
     * null replaces the list with null.
     */
    @JsonProperty("items")
    private List<ZakaOrderItem> items = new ArrayList<>();

    @JsonProperty("constructors")
    private List<ZakaCartConstructor> constructors = new ArrayList<>();

    @JsonProperty("sets")
    private List<ZakaSets> sets = new ArrayList<>();

    /**
     * A single entry, unlike the bonus and orgScores lists of the same ZakaItem type; null when
     * the key is absent.
     */
    @JsonProperty("score")
    private ZakaItem score;

    @JsonProperty("bonus")
    private List<ZakaItem> bonus = new ArrayList<>();

    @JsonProperty("orderCan")
    private ZakaOrderCan orderCan;

    @JsonProperty("totalBonus")
    private int totalBonus;

    @JsonProperty("orgScores")
    private List<ZakaItem> orgScores = new ArrayList<>();

    public int getDiscount() {
        return discount;
    }

    public ZakaOrg getOrg() {
        return org;
    }

    /**
     * The only setter, letting callers replace the organization after parsing.
     */
    public void setOrg(ZakaOrg org) {
        this.org = org;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public List<ZakaOrderItem> getItems() {
        return items;
    }

    public List<ZakaCartConstructor> getConstructors() {
        return constructors;
    }

    public List<ZakaSets> getSets() {
        return sets;
    }

    public ZakaItem getScore() {
        return score;
    }

    public List<ZakaItem> getBonus() {
        return bonus;
    }

    public ZakaOrderCan getOrderCan() {
        return orderCan;
    }

    public int getTotalBonus() {
        return totalBonus;
    }

    public List<ZakaItem> getOrgScores() {
        return orgScores;
    }
}
