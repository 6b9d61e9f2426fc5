/*
 * Customer detail response whose single ZakaCustomerDetail is read from the JSON key result.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCustomerDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerDetailResponse extends BaseResponse {

    /**
     * The Java name is customerDetail, but the annotation binds it to result, so changing that
     * value would stop it filling; it is null when the key is absent.
     */
    @JsonProperty("result")
    private ZakaCustomerDetail customerDetail;

    public ZakaCustomerDetail getCustomerDetail() {
        return customerDetail;
    }

    public void setCustomerDetail(ZakaCustomerDetail customerDetail) {
        this.customerDetail = customerDetail;
    }
}
