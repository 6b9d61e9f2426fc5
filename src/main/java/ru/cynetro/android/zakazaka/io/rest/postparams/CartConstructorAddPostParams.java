package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Request body for "cart.constructor.add": the menu item built from addons and how many to add.
 * The chosen addon ids travel beside these fields as repeated "ingredients[]".
 */
public class CartConstructorAddPostParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    @JsonProperty("amount")
    private int amount;

    public CartConstructorAddPostParams(long itemId, int amount, UserInfo userInfo) {
        super("cart.constructor.add", userInfo);
        this.itemId = itemId;
        this.amount = amount;
    }
}
