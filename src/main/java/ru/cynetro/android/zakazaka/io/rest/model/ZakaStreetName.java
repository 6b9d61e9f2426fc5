/*
 * Wraps one street name from the server's JSON for the StreetName interface; unknown keys are
 * ignored and a missing name stays null.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.StreetName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaStreetName implements StreetName {


    @JsonProperty("name")
    private String name;


    @Override
    public String getName() {
        return name;
    }
}
