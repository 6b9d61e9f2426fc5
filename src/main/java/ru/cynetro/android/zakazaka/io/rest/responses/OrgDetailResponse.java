/*
 * Org detail response whose ZakaOrgDetail, exposed as getOrg, is read from the key result and is
 * null when that key is absent.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrgDetailResponse extends BaseResponse {
    @JsonProperty("result")
    private ZakaOrgDetail org;

    public ZakaOrgDetail getOrg() {
        return org;
    }
}
