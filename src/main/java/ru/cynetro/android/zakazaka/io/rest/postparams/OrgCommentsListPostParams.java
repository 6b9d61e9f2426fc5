package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Paged request body for "org.comment.list": the reviews of one organization.
 */
public class OrgCommentsListPostParams extends BaseListPostParams {

    @JsonProperty("org_id")
    private long orgId;

    public OrgCommentsListPostParams(long orgId, int page, UserInfo userInfo) {
        super("org.comment.list", page, userInfo);
        this.orgId = orgId;
    }
}
