/*
 * Jackson maps the JSON key "Country" into this holder; any other keys in that object are ignored,
 * and a missing key leaves the getter returning null.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressDetails {
    @JsonProperty("Country")
    private Country country;

    public Country getCountry() {
        return country;
    }
}
