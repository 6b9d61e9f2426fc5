/*
 * Parameters for a "profile.card.remove" request. They send the card id as a string, unlike the
 * numeric ids elsewhere.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ProfileCardRemovePostParams extends BasePostParams {

    @JsonProperty("id")
    private String id;

    public ProfileCardRemovePostParams(String id, UserInfo userInfo) {
        super("profile.card.remove", userInfo);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
