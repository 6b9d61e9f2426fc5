/*
 * Maps a reply whose result key holds a single ZakaVoiceSearch object.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaVoiceSearch;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceSearchResponse extends BaseResponse {
    @JsonProperty("result")
    private ZakaVoiceSearch result;

    public ZakaVoiceSearch getResult() {
        // Returns null when the reply has no result key, because the field has no default.
        return result;
    }
}
