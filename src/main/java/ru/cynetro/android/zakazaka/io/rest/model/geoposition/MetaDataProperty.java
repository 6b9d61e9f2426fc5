package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps the "metaDataProperty" of a GeoObject, which only wraps "GeocoderMetaData".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaDataProperty {
    @JsonProperty("GeocoderMetaData")
    private GeocoderMetaData geocoderMetaData;

    public GeocoderMetaData getGeocoderMetaData() {
        return geocoderMetaData;
    }
}
