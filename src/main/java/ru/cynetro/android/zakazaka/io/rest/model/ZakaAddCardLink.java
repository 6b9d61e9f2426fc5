/*
 * Read-only JSON holder for a single payment_link string; Jackson sets the private field and
 * ignores any other keys.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZakaAddCardLink {

    @JsonProperty("payment_link")
    private String paymentLink;

    public String getPaymentLink() {
        return paymentLink;
    }
}
