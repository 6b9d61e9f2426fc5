package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Request body for "customer.detail": the public profile of the customer with this id.
 */
public class CustomerDetailPostParams extends BasePostParams {

    @JsonProperty("customer_id")
    private long customerId;

    public CustomerDetailPostParams(long customerId, UserInfo userInfo) {
        super("customer.detail", userInfo);
        this.customerId = customerId;
    }
}
