/*
 * City detection response that maps result to one ZakaCityDetect.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCityDetect;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityDetectResponse extends BaseResponse {

    /**
     * No default is created, so this is null when the server omits result.
     */
    @JsonProperty("result")
    protected ZakaCityDetect result;

    public ZakaCityDetect getResult() {
        return result;
    }

}
