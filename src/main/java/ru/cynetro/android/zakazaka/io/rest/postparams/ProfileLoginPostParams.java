/*
 * Parameters for a "profile.login" request. They send a normalized phone number, the code from the
 * SMS, a name, and a notification instance id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ProfileLoginPostParams extends BasePostParams {

    @JsonProperty("phone")
    private String phone;

    /**
     * The SMS code goes out under the "password" key, and getPassword returns it.
     */
    @JsonProperty("password")
    private String codeFromSMS;

    @JsonProperty("name")
    private String name;

    @JsonProperty("full_badges")
    private int fullBadges = 1;

    @JsonProperty("notify_instance_id")
    private String instanceId;

    public ProfileLoginPostParams(String codeFromSMS, String phone, String name, UserInfo userInfo, String instanceId) {
        super("profile.login", userInfo);
        // Strips spaces and hyphens, then prefixes "7". For example, "912 345-67-89" becomes
        // "79123456789". Other characters, such as "+" or parentheses, are kept. The phone must
        // not be null.
        StringBuilder builder = new StringBuilder();
        builder.append("7");
        phone = phone.replaceAll("[ ]", "");
        phone = phone.replaceAll("[-]", "");
        this.phone = builder.append(phone).toString();
        this.codeFromSMS = codeFromSMS;
        this.name = name;
        this.instanceId = instanceId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return codeFromSMS;
    }
}
