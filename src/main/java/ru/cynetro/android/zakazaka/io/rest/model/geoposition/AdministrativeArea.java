package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps "AdministrativeArea"; the locality may sit inside "SubAdministrativeArea" or directly here,
 * and any part may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdministrativeArea {
    @JsonProperty("AdministrativeAreaName")
    private String administrativeAreaName;
    @JsonProperty("SubAdministrativeArea")
    private SubAdministrativeArea subAdministrativeArea;
    @JsonProperty("Locality")
    private Locality locality;

    public String getAdministrativeAreaName() {
        return administrativeAreaName;
    }

    public SubAdministrativeArea getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public Locality getLocality() {
        return locality;
    }
}
