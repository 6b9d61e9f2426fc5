package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Maps "Envelope", the bounds of a GeoObject; the app reads none of its corners, so every key is
 * skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope {
}
