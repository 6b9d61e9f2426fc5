/*
 * Response to adding an item that holds the ZakaCart returned in result; the setter lets callers
 * replace it after parsing.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddItemResponse extends BaseResponse {

    /**
     * No default cart is created, so this stays null until set.
     */
    private ZakaCart result;

    public ZakaCart getResult() {
        return result;
    }

    public void setResult(ZakaCart result) {
        this.result = result;
    }
}
