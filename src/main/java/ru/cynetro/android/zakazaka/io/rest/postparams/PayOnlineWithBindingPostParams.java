/*
 * Parameters for an "order.payment" request that pays an order with a binding id. The order id is
 * sent as id and the binding as binding_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class PayOnlineWithBindingPostParams extends BasePostParams {

    @JsonProperty("id")
    private long orderID;

    @JsonProperty("binding_id")
    private String bindingID;

    /**
     * No card data goes here. The sibling class covers payment with raw card fields under the same
     * request name.
     */
    public PayOnlineWithBindingPostParams(long orderID, String bindingID, UserInfo userInfo) {
        super("order.payment", userInfo);
        this.orderID = orderID;
        this.bindingID = bindingID;
    }

    public long getOrderID() {
        return orderID;
    }

    public String getBindingID() {
        return bindingID;
    }
}
