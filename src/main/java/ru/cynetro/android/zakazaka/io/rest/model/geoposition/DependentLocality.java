/*
 * Holds the "DependentLocalityName" string and its nested Thoroughfare, read by Jackson from the
 * annotated keys; a missing key leaves its field null and unknown keys are dropped.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DependentLocality {
    @JsonProperty("DependentLocalityName")
    private String dependentLocalityName;
    @JsonProperty("Thoroughfare")
    private Thoroughfare thoroughfare;

    public String getDependentLocalityName() {
        return dependentLocalityName;
    }

    public Thoroughfare getThoroughfare() {
        return thoroughfare;
    }
}
