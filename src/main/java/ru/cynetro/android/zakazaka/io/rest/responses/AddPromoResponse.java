/*
 * Response to applying a promo that exposes the ZakaCart returned in result; it stays null if the
 * key is absent.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddPromoResponse extends BaseResponse {
    private ZakaCart result;

    public ZakaCart getResult() {
        return result;
    }
}
