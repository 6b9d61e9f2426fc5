/*
 * Response to adding a bonus item that exposes the ZakaCart read from result, ignoring unknown
 * JSON fields.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddBonusItemResponse extends BaseResponse {
    private ZakaCart result;

    public ZakaCart getResult() {
        return result;
    }
}
