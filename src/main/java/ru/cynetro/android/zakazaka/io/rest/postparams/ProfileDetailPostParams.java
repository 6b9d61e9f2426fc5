/*
 * Parameters for a "profile.detail" request. They always send full_badges as 1.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Информация о пользователе
 */
public class ProfileDetailPostParams extends BasePostParams {

    @JsonProperty("full_badges")
    private int fullBadges = 1;

    public ProfileDetailPostParams(UserInfo userInfo){
        super("profile.detail", userInfo);
    }

}
