/*
 * Builds paged "org.list" request parameters from the user's sort setting and a FilterParams
 * filter set. Each filter the user has not turned on leaves its field null, never false.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.model.FilterParams;

public class OrgListPostParams extends BaseListPostParams {

    @JsonProperty("order")
    private String order;

    @JsonProperty("search")
    private String search;

    @JsonProperty("cuisine_id")
    private Long cuisineId;

    @JsonProperty("pay_online")
    private Boolean payOnline;

    @JsonProperty("pay_card")
    private Boolean payCard;

    @JsonProperty("has_bonus")
    private Boolean hasBonus;

    @JsonProperty("promo")
    private Boolean promo;

    /**
     * show_pause is always 1. The constructor never changes it.
     */
    @JsonProperty("show_pause")
    private int showPause = 1;

    /**
     * Both param and userInfo are dereferenced, so neither may be null.
     */
    public OrgListPostParams(int page, FilterParams param, UserInfo userInfo) {
        super("org.list", page, userInfo);
        order = userInfo.getSort();
        // -1 means no cuisine filter
        if (param.getCuisineId() != -1L)
            cuisineId = param.getCuisineId();
        // Each boolean filter is copied only when it is on. When it is off, the field stays null
        // rather than false.
        if (param.isPayOnline()) payOnline = true;
        if (param.isPayCard()) payCard = true;
        if (param.isBonus()) hasBonus = true;
        if (param.isPromo()) promo = true;
    }
}
