/*
 * Maps a reply that carries a ZakaCart in result.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetAmountCartResponse extends BaseResponse {

    /**
     * Has no annotation, so Jackson takes the name result from the getter, and it stays null when
     * the key is absent.
     */
    private ZakaCart result;

    public ZakaCart getResult() {
        return result;
    }
}
