/*
 * Parameters for a "geocode" request. They send free text and a fixed response_mapper of "yandex".
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class GeocodePostParams extends BasePostParams {

    /**
     * There are no getters; Jackson reads this annotated private field directly.
     */
    @JsonProperty("text")
    private String text;

    @JsonProperty("response_mapper")
    private String responseMapper = "yandex";

    public GeocodePostParams(String text, UserInfo userInfo) {
        super("geocode", userInfo);
        this.text = text;
    }

}
