/*
 * Request body for "cart.itemscore.add": the base fields plus one "item_id". With no getter,
 * Jackson serializes the field through its @JsonProperty annotation.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartAddBonusItemParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    public CartAddBonusItemParams(long itemId, UserInfo deviceInfo) {
        super("cart.itemscore.add", deviceInfo);
        this.itemId = itemId;
    }
}
