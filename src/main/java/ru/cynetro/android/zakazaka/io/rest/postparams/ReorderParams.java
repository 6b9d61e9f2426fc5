/*
 * Parameters for a "cart.order.add" request that refers to a previous order by order_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * This annotation only affects reading JSON into this class, where unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReorderParams extends BasePostParams {



    @JsonProperty("order_id")
    private long orderId;

    public ReorderParams(long orderId, UserInfo userInfo) {
        super("cart.order.add", userInfo);
        this.orderId = orderId;
    }


}
