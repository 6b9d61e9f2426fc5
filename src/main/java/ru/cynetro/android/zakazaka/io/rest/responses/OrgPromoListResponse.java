/*
 * Promo list response that maps result directly to a list of ZakaPromoDetail entries, without
 * paging counters.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaPromoDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgPromoListResponse extends BaseResponse {

    /**
     * Starts empty, so a response without result gives zero promos rather than null.
     */
    @JsonProperty("result")
    private List<ZakaPromoDetail> result = new ArrayList<>();

    public List<ZakaPromoDetail> getResult() {
        return result;
    }
}
