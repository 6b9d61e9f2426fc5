package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps "Locality" (a town); the street is null when the response names none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Locality {
    @JsonProperty("LocalityName")
    private String localityName;
    @JsonProperty("Thoroughfare")
    private Thoroughfare thoroughfare;

    public String getLocalityName() {
        return localityName;
    }

    public Thoroughfare getThoroughfare() {
        return thoroughfare;
    }
}
