/*
 * Carries the device identifier string from a JSON object with an id key; Jackson fills the
 * annotated field, and no setter exists.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO для JSON вида:
 * {
 *   "id": "xxx-xxx-xxx"
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaDeviceID {

    @JsonProperty("id")
    private String id;

    public String getId() {
        return id;
    }
}
