/*
 * Payment response for the without-binding-ID variant that maps result to a
 * ZakaOrderPaymentResult.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderPaymentResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPaymentWithoutBindingIDResponse extends BaseResponse{
    /**
     * No default is created, so getResult returns null if the server omits result.
     */
    @JsonProperty("result")
    protected ZakaOrderPaymentResult result;

    public ZakaOrderPaymentResult getResult() {
        return result;
    }
}
