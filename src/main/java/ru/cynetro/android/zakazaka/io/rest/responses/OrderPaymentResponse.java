/*
 * Payment response that maps result to a ZakaOrderPaymentResult; it has the same shape as
 * OrderPaymentWithoutBindingIDResponse but is a distinct type, so the two are not interchangeable.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderPaymentResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPaymentResponse extends BaseResponse{
    /**
     * Null when the key is absent.
     */
    @JsonProperty("result")
    protected ZakaOrderPaymentResult result;

    public ZakaOrderPaymentResult getResult() {
        return result;
    }
}
