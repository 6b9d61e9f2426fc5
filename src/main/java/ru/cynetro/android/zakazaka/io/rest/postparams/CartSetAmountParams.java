/*
 * Request body for "cart.item.setamount": an item id and the new int amount, stored as given with
 * no range check, beside the common base fields.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartSetAmountParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    @JsonProperty("amount")
    private int amount;

    public CartSetAmountParams(long itemId, int amount, UserInfo deviceInfo) {
        super("cart.item.setamount", deviceInfo);
        this.itemId = itemId;
        this.amount = amount;
    }
}
