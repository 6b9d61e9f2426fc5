/*
 * Holds a ZakaProfileDetail under the result key. Jackson reads it through the no-argument
 * constructor, or code builds it locally from a list of badges.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaBadge;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDetailResponse extends BaseResponse {
    @JsonProperty("result")
    protected ZakaProfileDetail result;

    public ProfileDetailResponse() {
    }

    /**
     * Builds a response without parsing JSON: status is set to 0 and the detail is made from the
     * given badges.
     */
    public ProfileDetailResponse(List<ZakaBadge> zakaBadges) {
        super.setStatus(0);
        setResult(new ZakaProfileDetail(zakaBadges));
    }

    public ZakaProfileDetail getResult() {
        return result;
    }

    public void setResult(ZakaProfileDetail result) {
        this.result = result;
    }
}
