/*
 * Maps one level of the nested address: the address line, country name code and country name as
 * strings, plus a nested AdministrativeArea, each from the JSON key in its annotation. Absent keys
 * leave the field null, and unknown keys are ignored.
 */
package ru.cynetro.android.zakazaka.io.rest.model.geoposition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {
    @JsonProperty("AddressLine")
    private String addressLine;
    @JsonProperty("CountryNameCode")
    private String countryNameCode;
    /**
     * Jackson binds this field through the explicit JSON key, so the Java field name plays no part
     * in deserialization.
     */
    @JsonProperty("CountryName")
    private String сountryName;
    @JsonProperty("AdministrativeArea")
    private AdministrativeArea administrativeArea;

    public String getAddressLine() {
        return addressLine;
    }

    public String getCountryNameCode() {
        return countryNameCode;
    }

    public String getСountryName() {
        return сountryName;
    }

    public AdministrativeArea getAdministrativeArea() {
        return administrativeArea;
    }
}
