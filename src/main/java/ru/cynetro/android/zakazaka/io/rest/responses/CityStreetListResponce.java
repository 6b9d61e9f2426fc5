/*
 * Street-name list response that maps result to ZakaStreetName entries; no setter is declared.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaStreetName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityStreetListResponce extends BaseResponse {

    /**
     * Empty by default, so an absent result gives no streets rather than null.
     */
    @JsonProperty("result")
    protected List<ZakaStreetName> result = new ArrayList<>();

    public List<ZakaStreetName> getResult() {
        return result;
    }
}
