/*
 * Parameters for an "org.detail" request. They look up an organization either by text code or by
 * numeric id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgDetailPostParams extends BasePostParams {

    @JsonProperty("org_id")
    private long orgId;

    @JsonProperty("org_code")
    private String orgCode;

    @JsonProperty("check")
    private boolean check;

    public OrgDetailPostParams(long orgId, String orgCode, UserInfo userInfo) {
        super("org.detail", userInfo);
        // TextUtils.isEmpty treats null and "" the same. A non-empty code wins, and orgId then
        // stays 0.
        if (TextUtils.isEmpty(orgCode)) {
            this.orgId = orgId;
        } else {
            this.orgCode = orgCode;
        }
        // The check flag is set to true on every construction.
        check = true;
    }

    public long getOrgId() {
        return orgId;
    }
}
