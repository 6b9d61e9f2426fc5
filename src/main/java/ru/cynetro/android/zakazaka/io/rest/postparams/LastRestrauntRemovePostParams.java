/*
 * Parameters for a "profile.last.remove" request. They identify an organization by its numeric id,
 * sent as org_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class LastRestrauntRemovePostParams extends BasePostParams {

    @JsonProperty("org_id")
    private long id;

    public LastRestrauntRemovePostParams(long id, UserInfo userInfo) {
        super("profile.last.remove", userInfo);
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
