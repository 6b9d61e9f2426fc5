package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps "GeocoderMetaData"; the structured address sits under "AddressDetails" and is null when the
 * key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocoderMetaData {
    @JsonProperty("AddressDetails")
    private AddressDetails addressDetails;

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
