/*
 * Maps a reply whose result key holds a ZakaProfileDetail, the same type that
 * ProfileDetailResponse carries.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileLoginResponse extends BaseResponse {
    @JsonProperty("result")
    private ZakaProfileDetail result;

    public ZakaProfileDetail getResult() {
        // Returns null if the reply lacks result, because the field has no default.
        return result;
    }
}
