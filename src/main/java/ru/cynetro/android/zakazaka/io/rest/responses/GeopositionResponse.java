/*
 * Geoposition response that reads a geoposition Response object from the key response, unlike the
 * sibling classes that read result; it is null if that key is missing.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.geoposition.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeopositionResponse extends BaseResponse {

    @JsonProperty("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

}
