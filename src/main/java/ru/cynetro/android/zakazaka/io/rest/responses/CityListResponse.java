/*
 * City list response that maps result to ZakaCity entries, with a setter that replaces the list.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityListResponse extends BaseResponse {

    /**
     * An empty list by default, so callers can iterate without a null check when result is
     * missing.
     */
    @JsonProperty("result")
    protected List<ZakaCity> result = new ArrayList<>();

    public List<ZakaCity> getResult() {
        return result;
    }

    public void setResult(List<ZakaCity> result) {
        this.result = result;
    }
}
