/*
 * Request body for "cart.itemscore.remove", the counterpart of the "cart.itemscore.add" body in
 * CartAddBonusItemParams, carrying the same single "item_id" field.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartRemoveScoreItemParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    public CartRemoveScoreItemParams(long itemId, UserInfo deviceInfo) {
        super("cart.itemscore.remove", deviceInfo);
        this.itemId = itemId;
    }
}
