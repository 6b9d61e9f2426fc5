/*
 * Parameters for a paged "org.menu.itemscore.list" request for a single organization, which is
 * sent as org_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgMenuItemScorePostParams extends BaseListPostParams {

    @JsonProperty("org_id")
    private long orgId;

    public OrgMenuItemScorePostParams(long orgId, int page, UserInfo userInfo) {
        super("org.menu.itemscore.list", page, userInfo);
        this.orgId = orgId;
    }


}
