/*
 * Parameters for a "profile.update" request that sends only an avatar string. The email update
 * uses the same request name.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class UpdateAvatarPostParams extends BasePostParams {

    @JsonProperty("avatar")
    private String avatar;

    public UpdateAvatarPostParams(UserInfo userInfo, String avatar) {
        super("profile.update", userInfo);
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
