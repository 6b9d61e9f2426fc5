/*
 * Parameters for a "profile.bonus.appstore.mark" request that carries no fields of its own.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ProfileBonusAppstoreMarkPostParams extends BasePostParams {

    public ProfileBonusAppstoreMarkPostParams(UserInfo userInfo) {
        super("profile.bonus.appstore.mark", userInfo);
    }
}
