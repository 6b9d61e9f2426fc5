/*
 * Maps a reply whose result key holds a list of ZakaPromoDetail.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaPromoDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoListResponse extends BaseResponse {
    @JsonProperty("result")
    private List<ZakaPromoDetail> result = new ArrayList<>();

    public List<ZakaPromoDetail> getResult() {
        return result;
    }
}
