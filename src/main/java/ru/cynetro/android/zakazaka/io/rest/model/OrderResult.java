/*
 * Carries the JSON result of placing an order: order flags, cart, order id, payment links and the
 * is_webview flag. Jackson fills the private fields through their JsonProperty names and skips
 * unknown keys. The class exposes only getters.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OrderResult {

    @JsonProperty("order_can")
    private ZakaOrderCan orderCan;

    @JsonProperty("cart")
    private ZakaCart cart;

    @JsonProperty("id")
    private long id;

    @JsonProperty("payment_link")
    private String paymentLink;

    @JsonProperty("is_webview")
    private boolean isWebview;

    @JsonProperty("payment_complete_link")
    private String paymentCompleteLink;

    public ZakaOrderCan getOrderCan() {
        return orderCan;
    }

    public ZakaCart getCart() {
        return cart;
    }

    public long getId() {
        return id;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public boolean isWebview() {
        return isWebview;
    }

    public String getPaymentCompleteLink() {
        return paymentCompleteLink;
    }
}
