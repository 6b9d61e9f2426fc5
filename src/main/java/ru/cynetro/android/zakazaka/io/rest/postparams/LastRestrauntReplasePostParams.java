/*
 * Parameters for a "profile.last.unremove" request. They have the same shape as the remove
 * request, an organization id sent as org_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class LastRestrauntReplasePostParams extends BasePostParams {

    @JsonProperty("org_id")
    private long id;

    public LastRestrauntReplasePostParams(long id, UserInfo userInfo) {
        super("profile.last.unremove", userInfo);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
