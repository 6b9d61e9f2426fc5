/*
 * Stores the raw "pos" string and converts it into a Google Maps LatLng each time getPos is
 * called, with no caching.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Point {
    @JsonProperty("pos")
    private String pos;

    public LatLng getPos() {
        return stringToLatLng(pos);
    }

    // "pos" holds "longitude latitude" separated by a space
    private LatLng stringToLatLng(String pos) {
        // The string is split at the first space. For "37.61 55.75", latitude becomes 55.75 and
        // longitude 37.61. A null pos, or one without a space, throws.
        double latitude = Double.parseDouble(pos.substring(pos.indexOf(" ") + 1));
        double longitude = Double.parseDouble(pos.substring(0, pos.indexOf(" ")));
        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }
}
