/*
 * Parameters for a "profile.sms" request. They send the phone number in the same normalized form
 * as the login request.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Запрос кода от смс
 */
public class ProfileSMSPostParams extends BasePostParams {

    @JsonProperty("phone")
    private String phone;

    public ProfileSMSPostParams(String phone, UserInfo userInfo) {
        super("profile.sms", userInfo);
        // Removes spaces and hyphens, then prepends "7", so "123 45-67" becomes "71234567". A null
        // phone throws.
        StringBuilder builder = new StringBuilder();
        builder.append("7");
        phone = phone.replaceAll("[ ]","");
        phone = phone.replaceAll("[-]","");
        this.phone = builder.append(phone).toString();
    }

    public String getPhone() {
        return phone;
    }


}
