/*
 * Maps a reply whose result key holds a ZakaCart, here bound explicitly with @JsonProperty.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReorderResponse extends BaseResponse {

    @JsonProperty("result")
    private ZakaCart result;

    public ZakaCart getResult() {
        // Returns null if result is missing from the reply.
        return result;
    }

}
