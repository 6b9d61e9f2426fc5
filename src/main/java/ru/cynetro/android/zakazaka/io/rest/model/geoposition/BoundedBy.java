/*
 * Jackson reads the "Envelope" key into this holder; unknown keys are ignored, and the getter
 * returns null when the key is absent.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoundedBy {
    @JsonProperty("Envelope")
    private Envelope envelope;

    public Envelope getEnvelope() {
        return envelope;
    }
}
