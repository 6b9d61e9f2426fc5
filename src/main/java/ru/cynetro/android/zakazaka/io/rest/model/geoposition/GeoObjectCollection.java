/*
 * Top of the result set: a response-metadata wrapper plus the list of Item entries, each of which
 * wraps one GeoObject.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoObjectCollection {
    @JsonProperty("metaDataProperty")
    private MetaDataPropertyWithResponse metaDataProperty;
    /**
     * Starts as an empty list, so getFeatureMember returns an empty list rather than null when the
     * JSON has no "featureMember" key.
     */
    @JsonProperty("featureMember")
    private List<Item> featureMember = new ArrayList<>();

    public MetaDataPropertyWithResponse getMetaDataPropertyWithResponse() {
        return metaDataProperty;
    }

    public List<Item> getFeatureMember() {
        return featureMember;
    }
}
