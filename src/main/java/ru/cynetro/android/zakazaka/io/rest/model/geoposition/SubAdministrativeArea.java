/*
 * Holds the "SubAdministrativeAreaName" string and its nested Locality object; absent keys give
 * null and unknown keys are skipped.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubAdministrativeArea {
    @JsonProperty("SubAdministrativeAreaName")
    private String subAdministrativeAreaName;
    @JsonProperty("Locality")
    private Locality locality;

    public String getSubAdministrativeAreaName() {
        return subAdministrativeAreaName;
    }

    public Locality getLocality() {
        return locality;
    }
}
