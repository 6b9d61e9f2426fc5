/*
 * Cuisine list response that maps result to ZakaCuisineDetail entries.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisineDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CuisineListResponse extends BaseResponse {

    /**
     * Starts empty, so getResult is non-null when result is missing; setResult assigns the given
     * list by reference and replaces this one rather than copying into it.
     */
    @JsonProperty("result")
    private List<ZakaCuisineDetail> result = new ArrayList<>();

    public List<ZakaCuisineDetail> getResult() {
        return result;
    }

    public void setResult(List<ZakaCuisineDetail> result) {
        this.result = result;
    }
}
