/*
 * Flat, unpaged list of ZakaItem entries read directly from result, unlike
 * OrgMenuItemListResponse, which wraps its items in a paged BaseListResult.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgMenuItemScoreListResponse extends BaseResponse {
    /**
     * Empty by default when the key is missing.
     */
    @JsonProperty("result")
    private List<ZakaItem> result = new ArrayList<>();

    public List<ZakaItem> getResult() {
        return result;
    }
}
