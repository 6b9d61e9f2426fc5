/*
 * Maps the "PremiseNumber" key to a String field; the getter returns null when the key is absent,
 * and unknown keys are ignored.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Premise {
    @JsonProperty("PremiseNumber")
    private String premiseNumber;

    public String getPremiseNumber() {
        return premiseNumber;
    }
}
