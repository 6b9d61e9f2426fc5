/*
 * Request parameters for a name update: the base constructor gets the method "profile.update" and
 * the user info, and the name is sent under the key name.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class UpdateNamePostParams extends BasePostParams {

    @JsonProperty("name")
    private String name;

    public UpdateNamePostParams(UserInfo info, String name) {
        super("profile.update", info);
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
