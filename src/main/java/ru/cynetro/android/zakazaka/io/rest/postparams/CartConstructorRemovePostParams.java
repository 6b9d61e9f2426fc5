/*
 * Request body for "cart.constructor.remove": a string "key" and a long "org_id", set once in the
 * constructor and exposed through getters, plus the common base fields.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class CartConstructorRemovePostParams extends BasePostParams {
    @JsonProperty("key")
    private String key;

    @JsonProperty("org_id")
    private long orgID;

    public CartConstructorRemovePostParams(String key, long orgID, UserInfo deviceInfo) {
        super("cart.constructor.remove", deviceInfo);
        this.key = key;
        this.orgID = orgID;
    }

    public String getKey() {
        return key;
    }

    public long getOrgID() {
        return orgID;
    }
}
