package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps one "GeoObject": its name (street and house, or a place), the address details under
 * "metaDataProperty" and its point.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoObject {
    @JsonProperty("name")
    private String name;
    @JsonProperty("metaDataProperty")
    private MetaDataProperty metaDataProperty;
    @JsonProperty("Point")
    private Point point;

    public String getName() {
        return name;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public Point getPoint() {
        return point;
    }
}
