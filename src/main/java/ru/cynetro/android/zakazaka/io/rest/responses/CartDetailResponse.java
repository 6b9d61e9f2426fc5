/*
 * Cart detail response whose cart defaults to a new empty ZakaCart.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartDetailResponse extends BaseResponse {
    /**
     * The default keeps getResult non-null when result is absent, unless setResult is later given
     * null.
     */
    private ZakaCart result = new ZakaCart();

    public ZakaCart getResult() {
        return result;
    }

    public void setResult(ZakaCart result) {
        this.result = result;
    }
}
