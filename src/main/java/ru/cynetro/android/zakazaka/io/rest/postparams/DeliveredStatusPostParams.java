package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Request body for "order.delivered": the user's answer whether the order arrived (1 yes, 0 no).
 */
public class DeliveredStatusPostParams extends BasePostParams {

    @JsonProperty("order_id")
    private long orderId;

    @JsonProperty("delivered")
    private int delivered;

    public DeliveredStatusPostParams(long orderId, int delivered, UserInfo userInfo) {
        super("order.delivered", userInfo);
        this.orderId = orderId;
        this.delivered = delivered;
    }
}
