/*
 * Parameters for a "profile.update" request that sends only an email. The avatar update uses the
 * same request name.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class UpdateEmailPostParams extends BasePostParams {

    @JsonProperty("email")
    private String email;

    public UpdateEmailPostParams(UserInfo userInfo, String mail) {
        super("profile.update", userInfo);
        this.email = mail;
    }

    public String getEmail() {
        return email;
    }
}
