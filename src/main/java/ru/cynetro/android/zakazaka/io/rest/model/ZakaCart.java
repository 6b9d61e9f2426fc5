package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: one block per organization (in practice at most one) and the totals over all of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCart {

    /**
     * Starts empty, so a new cart is an empty cart and getOrgs is not null when the key is absent.
     */
    @JsonProperty("orgs")
    private List<ZakaOrgs> orgs = new ArrayList<>();

    @JsonProperty("totalCost")
    private int totalCost;

    @JsonProperty("totalItems")
    private int totalItems;

    public ZakaCart() {
    }

    public List<ZakaOrgs> getOrgs() {
        return orgs;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public boolean isCartEmpty() {
        return orgs.isEmpty();
    }
}
