/*
 * Parameters for an "order.status" request. They carry no fields of their own beyond those of the
 * base class.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * This Jackson annotation only matters when JSON is read into this class; unknown keys are then
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatusParams extends BasePostParams {

    public OrderStatusParams(UserInfo userInfo) {
        super("order.status", userInfo);
    }
}
