package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Request body for "profile.item.like": likes an item of one of the customer's orders.
 */
public class ProfileItemLikePostParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    @JsonProperty("order_id")
    private long orderId;

    public ProfileItemLikePostParams(UserInfo userInfo, long itemId, long orderId) {
        super("profile.item.like", userInfo);
        this.itemId = itemId;
        this.orderId = orderId;
    }
}
