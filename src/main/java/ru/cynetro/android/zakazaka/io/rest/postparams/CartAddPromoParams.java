/*
 * Request body for "cart.promo.add", carrying the base fields and one id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartAddPromoParams extends BasePostParams {

    @JsonProperty("promo_id")
    private long promoId;

    public CartAddPromoParams(long itemId, UserInfo deviceInfo) {
        super("cart.promo.add", deviceInfo);
        // The constructor argument named itemId is stored and sent as "promo_id".
        this.promoId = itemId;
    }
}
