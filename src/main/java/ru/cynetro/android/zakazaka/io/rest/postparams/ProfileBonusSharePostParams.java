/*
 * Parameters for a "profile.bonus.share" request. They name the social network that was shared to,
 * using one of the short codes declared as constants here.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ProfileBonusSharePostParams extends BasePostParams {

    /**
     * These constants are the values meant for the constructor's network argument.
     */
    public static final String FACEBOOK = "fb";
    public static final String FACEBOOK_GROUP = "fb_group";
    public static final String TWITTER = "tw";
    public static final String VK = "vk";
    public static final String VK_GROUP = "vk_group";
    public static final String INSTAGRAM = "in";
    public static final String INSTAGRAM_GROUP = "in_group";

    @JsonProperty("network")
    private String network;

    /**
     * The network string is stored as given. Nothing checks that it matches one of the constants
     * above.
     */
    public ProfileBonusSharePostParams(String network, UserInfo userInfo) {
        super("profile.bonus.share", userInfo);
        this.network = network;
    }

    public String getNetwork() {
        return network;
    }
}
