/*
 * Order response that unpacks result into an OrderResult and exposes its parts through delegating
 * getters: the ZakaOrderCan, the cart, the order id, the two payment links and the webview flag.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.OrderResult;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderCan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderResponse extends BaseResponse {

    /**
     * It is created up front, so the delegating getters still work when the key is missing and
     * return whatever a fresh OrderResult holds.
     */
    @JsonProperty("result")
    protected OrderResult result = new OrderResult();

    public ZakaOrderCan getOrderCan() {
        return result.getOrderCan();
    }

    public ZakaCart getCart() {
        return result.getCart();
    }

    public long getId() {
        return result.getId();
    }

    public String getPaymentLink() {
        return result.getPaymentLink();
    }

    public String getPaymentCompleteLink() {
        return result.getPaymentCompleteLink();
    }

    public boolean isWebview() {
        return result.isWebview();
    }

}
