/*
 * Request body for "cart.promo.item.remove", naming a promo and an item through "promo_id" and
 * "item_id". The only constructor requires both ids and stores them as given.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartRemovePromoParams extends BasePostParams {

    @JsonProperty("promo_id")
    private long promoId;

    @JsonProperty("item_id")
    private long itemId;

    public CartRemovePromoParams(long promoId, long itemId, UserInfo deviceInfo) {
        super("cart.promo.item.remove", deviceInfo);
        this.promoId = promoId;
        this.itemId = itemId;
    }
}
