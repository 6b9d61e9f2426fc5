/*
 * Carries the request text, the suggestion and two counts from the response metadata.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocoderResponseMetaData {
    @JsonProperty("request")
    private String request;
    @JsonProperty("suggest")
    private String suggest;
    /**
     * These counts are primitives, so a missing key reads as 0 rather than null.
     */
    @JsonProperty("found")
    private int found;
    @JsonProperty("results")
    private int results;

    public String getRequest() {
        return request;
    }

    public String getSuggest() {
        return suggest;
    }

    public int getFound() {
        return found;
    }

    public int getResults() {
        return results;
    }
}
