/*
 * Holds the "ThoroughfareName" string and a nested Premise, the step between DependentLocality and
 * the premise number in the mapped address chain.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Thoroughfare {
    @JsonProperty("ThoroughfareName")
    private String thoroughfareName;
    @JsonProperty("Premise")
    private Premise premise;

    public String getThoroughfareName() {
        return thoroughfareName;
    }

    public Premise getPremise() {
        return premise;
    }
}
