/*
 * Maps a reply whose result key holds a single ZakaProfileCounter object.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileCounter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileCountersResponse extends BaseResponse {
    @JsonProperty("result")
    private ZakaProfileCounter result;

    public ZakaProfileCounter getResult() {
        // Returns null when the reply has no result key, since the field has no default.
        return result;
    }
}
