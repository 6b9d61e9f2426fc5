/*
 * Parameters for an "org.promo.list" request for one organization. It extends the plain base
 * class, so there is no paging.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgPromoListPostParams extends BasePostParams {

    @JsonProperty("org_id")
    private long orgId;


    public OrgPromoListPostParams(long orgId, UserInfo userInfo) {
        super("org.promo.list", userInfo);

        this.orgId = orgId;
    }


}
