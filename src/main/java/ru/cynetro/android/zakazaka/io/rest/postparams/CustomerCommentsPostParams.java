package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Paged request body for "customer.comments": the reviews written by the customer with this id.
 */
public class CustomerCommentsPostParams extends BaseListPostParams {

    @JsonProperty("customer_id")
    private long customerId;

    public CustomerCommentsPostParams(long customerId, int page, UserInfo userInfo) {
        super("customer.comments", page, userInfo);
        this.customerId = customerId;
    }
}
